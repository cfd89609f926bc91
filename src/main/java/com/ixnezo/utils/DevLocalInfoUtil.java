/*
 * Caches each device's extended type, sub type, nickname and a support flag in five parallel lists
 * keyed by serial number, and persists them as one JSON file in the app's files directory. The
 * constructor loads the file once. After that the lists are the working copy, and
 * saveDevTypeToJSON rewrites the whole file whenever an entry is added or changed.
 * setDevType(DevInfo) works in both directions: it fills a device's types from the cache and
 * reconciles its nickname and flag back into the cache.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.CLibApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevLocalInfoUtil
{

	/**
	 * Created by the first getInstance call, and that call's context fixes the file location for
	 * the rest of the process.
	 */
	private static DevLocalInfoUtil instance_ = null;
	private final static String DEVLOCAL_JSON_DATA_FILE_NAME = "local_json";
	private final static String DEVLOCAL_SN = "sn";
	private final static String DEVLOCAL_EXT_TYPE = "ext_type";
	private final static String DEVLOCAL_SUB_TYPE = "sub_type";
	private final static String DEVLOCAL_NICK_NAME = "dev_nick_name";
	private final static String DEVLOCAL_IS_SUPPORT_LA = "dev_is_support_la";
	private final static String DEVLOCAL_TYPE_JSON = "dev_local_type_info";
	
	/**
	 * Index i in each of the five lists describes the same device; 20 is only an initial capacity,
	 * not a limit.
	 */
	private ArrayList<Long> devSn = new ArrayList<Long>(20);
	private ArrayList<Integer> devExtType = new ArrayList<Integer>(20);
	private ArrayList<Integer> devSubType = new ArrayList<Integer>(20);
	private ArrayList<String> devNickName = new ArrayList<String>(20);
	private ArrayList<Boolean> devIsSupportLa = new ArrayList<Boolean>(20);

	private File jsonFile;

	public static DevLocalInfoUtil getInstance(Context context)
	{
		if (instance_ == null)
			instance_ = new DevLocalInfoUtil(context);
		return instance_;
	}
	
	public static DevLocalInfoUtil getInstance()
	{
		return getInstance(CLibApplication.getInstance());
	}

	private DevLocalInfoUtil(Context context)
	{
		FileUtils f = new FileUtils(context);
		jsonFile = new File(f.getFILESPATH() + '/' + DEVLOCAL_JSON_DATA_FILE_NAME);
		getLocalDevJsonData();
	}
	
	/**
	 * Reads the file in 1024-byte chunks, decodes it as UTF-8 and expects an array under
	 * dev_local_type_info whose elements must carry sn, ext_type and sub_type. A missing file
	 * leaves the lists untouched, and read and parse errors are printed and swallowed.
	 */
	public void getLocalDevJsonData()
	{
		InputStream input = null;
		StringBuffer out = new StringBuffer();
		if (jsonFile != null && jsonFile.exists()) {
			try {
				input = new FileInputStream(jsonFile);
				byte b[] = new byte[1024];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int len;
				while ((len = input.read(b)) > 0) {
					bytes.write(b, 0, len);
				}
				out.append(bytes.toString("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			JSONObject json;
			try {
				json = new JSONObject(out.toString());
				JSONArray jsona = json.getJSONArray(DEVLOCAL_TYPE_JSON);
				final int count = jsona.length();
				// Clearing waits until the array has been found, so a file lacking it keeps the
				// current lists. An element missing a required key throws, which stops loading at
				// that element.
				devSn.clear();
				devExtType.clear();
				devSubType.clear();
				devNickName.clear();
				devIsSupportLa.clear();
				for (int i = 0; i < count; i++) {
					JSONObject subJson = (JSONObject) jsona.get(i);
					devSn.add(subJson.getLong(DEVLOCAL_SN));
					devExtType.add(subJson.getInt(DEVLOCAL_EXT_TYPE));
					devSubType.add(subJson.getInt(DEVLOCAL_SUB_TYPE));
					readNickName(subJson);
					readIsSupportLa(subJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An absent key still adds an empty name so this list stays as long as devSn; readIsSupportLa
	 * likewise adds false.
	 */
	private void readNickName(JSONObject subJson) throws JSONException{
		if (subJson.has(DEVLOCAL_NICK_NAME)) {
			devNickName.add(subJson.getString(DEVLOCAL_NICK_NAME));
		} else {
			devNickName.add("");
		}
	}
	
	private void readIsSupportLa(JSONObject subJson) throws JSONException{
		if (subJson.has(DEVLOCAL_IS_SUPPORT_LA)) {
			devIsSupportLa.add(subJson.getBoolean(DEVLOCAL_IS_SUPPORT_LA));
		} else {
			devIsSupportLa.add(false);
		}
	}
	
	/**
	 * Returns true only when the cache was changed to the device's name, which tells the caller to
	 * save. An empty device name is filled from the cache while the device is offline or not
	 * logged in, or when its status changed under 5 seconds ago. From 5 seconds onward the empty
	 * name is taken as real. Example: cache "Kitchen", online status changed 8000 ms ago, empty
	 * name: both become "" and the method returns true. A differing non-empty device name
	 * overwrites the cache.
	 */
	private boolean setNickName(DevInfo dev, int position){
		boolean isChanged = false;
		long statuChangeTimeSpace = System.currentTimeMillis() - dev.onlineStatuChangeTime;
		if(TextUtils.isEmpty(dev.nickname)){
			if (!dev.is_login || !dev.is_online) {
				dev.nickname = devNickName.get(position);
			} else {
				if (statuChangeTimeSpace >= 5 * 1000) {
					dev.nickname = "";
					if (!TextUtils.isEmpty(devNickName.get(position))) {
						isChanged = true;
					}
				} else {
					final String localNickName = devNickName.get(position);
					if (!TextUtils.isEmpty(localNickName)) {
						dev.nickname = localNickName;
					}
				}
			}
		}else{
			if(!dev.nickname.equals(devNickName.get(position))){
				isChanged = true;
			}
		}
		if(isChanged){
			devNickName.set(position, dev.nickname);
		}
		return isChanged;
	}
	
	/**
	 * The device's own flag is trusted only while it is logged in and online; otherwise the cached
	 * value stays. Returns true when the cache took the device's value.
	 */
	private boolean setIsSupportLa(DevInfo dev, int position){
		boolean isChanged = false;
		if (dev.is_login && dev.is_online) {
			if (dev.isSupportLa() != devIsSupportLa.get(position)) {
				isChanged = true;
			}
		}
		if(isChanged){
			devIsSupportLa.set(position,dev.isSupportLa());
		}
		return isChanged;
	}
	
	/**
	 * Adds an unseen serial number only if both types lie in 1..254, and saves at once. A known
	 * serial number is left unchanged even if its types differ. index equals count when nothing
	 * matched, including on an empty list.
	 */
	public void setDevType(long sn, int sub_type, int ext_type)
	{
		int index = 0;
		int count = devSn.size();

		if (count > 0) {
			for (index = 0; index < count; index++) {
				if (devSn.get(index) == sn) {
					break;
				}
			}
		}
		if (index == count) {
			if(sub_type > 0 && sub_type < 255 && ext_type > 0 && ext_type < 255)
			{
			devSn.add(sn);
			devExtType.add(ext_type);
			devSubType.add(sub_type);
			devNickName.add("");
			devIsSupportLa.add(false);
			saveDevTypeToJSON();
			}
		}
	}

	/**
	 * A cached device gets its types overwritten from the cache and is saved only if its nickname
	 * or flag changed. An unseen device is added with its own values and saved when both types lie
	 * in 1..254; otherwise it is ignored.
	 */
	public void setDevType(DevInfo dev)
	{	
		if(dev == null)
			return ;
		else
		{	
			int index = 0;
			int count = devSn.size();
			boolean isChanged = false;
			
			if (count > 0) {
				for (index = 0; index < count; index++) {
					if (devSn.get(index) == dev.sn) {
						dev.sub_type = devSubType.get(index); 
						dev.ext_type = devExtType.get(index);
						// Both the nickname and the support flag are compared on every call.
						if (setNickName(dev, index) | setIsSupportLa(dev, index)) {
							isChanged = true;
						}
						break;
					}
				}
			}
			if (index == count) {
				if(	dev.sub_type > 0 && dev.sub_type < 255 && dev.ext_type > 0 && dev.ext_type < 255)
				{
				devSn.add(dev.sn);
				devExtType.add(dev.ext_type);
				devSubType.add(dev.sub_type);
				devNickName.add(dev.nickname);
				devIsSupportLa.add(dev.isSupportLa());
				}
				else 
					return;
			} else if (!isChanged) {
				return;
			}
			saveDevTypeToJSON();

		}

	}

	/**
	 * Rebuilds the whole document from the lists and overwrites the file. Returns false if the
	 * array could not be attached or the file could not be opened, true once the text was printed.
	 */
	private boolean saveDevTypeToJSON()
	{
		boolean isOk = false;
		JSONObject json = new JSONObject();
		JSONArray jsona = new JSONArray();
		int size = devSn.size();
		for (int i = 0; i < size; i++) {
			JSONObject object = new JSONObject();
			try {
				object.put(DEVLOCAL_SN, devSn.get(i));
				object.put(DEVLOCAL_EXT_TYPE, devExtType.get(i));
				object.put(DEVLOCAL_SUB_TYPE, devSubType.get(i));
				object.put(DEVLOCAL_NICK_NAME, devNickName.get(i));
				object.put(DEVLOCAL_IS_SUPPORT_LA, devIsSupportLa.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsona.put(object);
		}
		try {
			json.put(DEVLOCAL_TYPE_JSON, jsona);
		} catch (JSONException e) {
			e.printStackTrace();
			return isOk;
		}
		
		PrintStream ps = null;
		try {
			ps = new PrintStream(new FileOutputStream(jsonFile));
			ps.print(json.toString());
			isOk = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (ps != null) {
				ps.close();
			}
		}
		return isOk;
	}

	/**
	 * A known serial number answers from the cache, so a flag cleared by setDevIsSupportLa takes
	 * precedence over the device's own value; an unknown one falls back to the device.
	 */
	public boolean getDevIsSupportLa(DevInfo dev) {
		boolean isSupport = false;
		if (devSn.indexOf(dev.sn) != -1) {
			isSupport = devIsSupportLa.get(devSn.indexOf(dev.sn));
		}else{
			isSupport = dev.isSupportLa();
		}
		return isSupport;
	}
	
	/**
	 * Only ever clears the cached flag: a known serial number whose flag is true gets false and a
	 * save, and anything else does nothing.
	 */
	public void setDevIsSupportLa(DevInfo dev) {
		if (devSn.indexOf(dev.sn) != -1) {
			boolean isSupport = devIsSupportLa.get(devSn.indexOf(dev.sn));
			if(isSupport){
				devIsSupportLa.set(devSn.indexOf(dev.sn), false);
				saveDevTypeToJSON();
			}
		}
	}
}
