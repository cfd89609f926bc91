package com.ixnezo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paths of the app's files: on the SD card when it is mounted, else in the app's private files.
 * Layout under the base path: dirForApp()/clib (SDK data), dirForApp()/slave_img (last slave
 * images), dirForApp()/upgrade (firmware downloads, see PhoneHandleDevUpgrade).
 */
public class FileUtils {
	private static final String CLIB_DIR = "clib";
	private static final String SLAVE_IMG_DIR = "slave_img";
	private static final String NO_MEDIA = ".nomedia";

	private Context context;

	public FileUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * True when external storage is mounted writable.
	 */
	public boolean hasSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public String getSDPATH() {
		File f = Environment.getExternalStorageDirectory();
		return f == null ? "" : f.getAbsolutePath();
	}

	public String getFILESPATH() {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Name of the app's own folder (relative to the SD or files path).
	 */
	public String dirForApp() {
		return context.getPackageName();
	}

	/**
	 * Creates the directory path (with its parents) if it does not exist; returns it.
	 */
	public File createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Base path of the app's folder: the SD card's when it is mounted and writable, else the
	 * private files path.
	 */
	private String appBasePath() {
		if (hasSD()) {
			File dir = createDir(getSDPATH() + File.separator + dirForApp());
			if (dir.isDirectory() && dir.canWrite()) {
				return dir.getAbsolutePath();
			}
		}
		return createDir(getFILESPATH() + File.separator + dirForApp()).getAbsolutePath();
	}

	/**
	 * Creates and returns the directory the SDK keeps its data in.
	 */
	public String initClibDir() {
		return createDir(appBasePath() + File.separator + CLIB_DIR).getAbsolutePath();
	}

	/**
	 * Puts a .nomedia file into the app's folder so the gallery skips its images.
	 */
	public boolean createNoMediaFile() {
		File f = new File(appBasePath(), NO_MEDIA);
		if (f.exists()) {
			return true;
		}
		try {
			return f.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Path of the last image of the slave dst_sn. The file is kept by sn, which stays the same
	 * across logins (dev_handle does not), so dev_handle is not part of the name.
	 */
	public String filenaleForSlaveLastImage(int dev_handle, long dst_sn) {
		String dir = createDir(appBasePath() + File.separator + SLAVE_IMG_DIR).getAbsolutePath();
		return dir + File.separator + dst_sn + "_last.jpg";
	}

	public boolean FileExists(String path) {
		return checkFilePathExists(path);
	}

	public static boolean checkFilePathExists(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * The plain files directly in the directory path, sorted by name; null when path is not a
	 * directory.
	 */
	public static List<File> listPathFiles(String path) {
		if (path == null) {
			return null;
		}
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		List<File> list = new ArrayList<File>();
		for (File f : files) {
			if (f.isFile()) {
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Deletes everything inside the directory path; the directory itself stays (callers download
	 * into it next). Returns false when something could not be deleted.
	 */
	public static boolean deleteDirectory(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return !dir.exists();
		}
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				ok &= deleteRecursive(f);
			}
		}
		return ok;
	}

	private static boolean deleteRecursive(File f) {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (File c : files) {
					deleteRecursive(c);
				}
			}
		}
		return f.delete();
	}
}
