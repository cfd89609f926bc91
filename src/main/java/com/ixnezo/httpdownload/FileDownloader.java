package com.ixnezo.httpdownload;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Downloads one file over HTTP into a folder (made when missing). The file is saved under the last
 * segment of the URL's path; while it downloads it is kept under a ".part" name, so an unfinished
 * download never looks like a finished file. With more than one thread and a server that serves
 * byte ranges, the file is fetched in that many ranges at once.
 */
public class FileDownloader {
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final Context context;
    private final String downloadUrl;
    private final File saveDir;
    private final int threadNum;
    private volatile int fileSize = 0;
    private int downloadSize = 0;

    public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.saveDir = saveDir;
        this.threadNum = threadNum < 1 ? 1 : threadNum;
    }

    /** Size of the file in bytes as the server announced it (0 before download() learns it). */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * Downloads the file, reporting progress to listener (may be null).
     *
     * @return the number of bytes saved
     * @throws Exception on a bad URL, no connection, an HTTP error status or a short file
     */
    public int download(DownloadProgressListener listener) throws Exception {
        if (!saveDir.isDirectory() && !saveDir.mkdirs() && !saveDir.isDirectory()) {
            throw new IOException("cannot create " + saveDir);
        }
        URL url = new URL(downloadUrl);
        File target = new File(saveDir, fileName(url));
        File part = new File(saveDir, target.getName() + ".part");
        downloadSize = 0;

        try {
            fetch(url, part, listener);
            if (fileSize > 0 && downloadSize != fileSize) {
                throw new IOException("short download: " + downloadSize + " of " + fileSize + " bytes");
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot save " + target);
            }
        } catch (Exception e) {
            part.delete();
            throw e;
        }
        fileSize = downloadSize;
        // The last report comes once the file is in place under its own name.
        if (listener != null) {
            listener.onDownloadSize(downloadSize);
        }
        return downloadSize;
    }

    private void fetch(URL url, File part, DownloadProgressListener listener) throws Exception {
        HttpURLConnection conn = open(url, null);
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + downloadUrl);
            }
            long length = conn.getContentLength();
            boolean ranges = "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
            if (length > 0) {
                fileSize = (int) length;
            }
            if (threadNum > 1 && ranges && length > threadNum) {
                conn.disconnect();
                conn = null;
                downloadInRanges(url, part, length, listener);
            } else {
                RandomAccessFile out = new RandomAccessFile(part, "rw");
                try {
                    out.setLength(0);
                    copy(conn.getInputStream(), out, length > 0 ? length : Long.MAX_VALUE, listener);
                } finally {
                    out.close();
                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void downloadInRanges(final URL url, final File part, long length,
                                  final DownloadProgressListener listener) throws Exception {
        RandomAccessFile init = new RandomAccessFile(part, "rw");
        try {
            init.setLength(length);
        } finally {
            init.close();
        }
        final long block = (length + threadNum - 1) / threadNum;
        final int count = (int) ((length + block - 1) / block);
        final Exception[] failure = new Exception[1];
        Thread[] threads = new Thread[count];
        for (int i = 0; i < count; i++) {
            final long start = i * block;
            final long end = Math.min(length, start + block) - 1;
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection c = null;
                    RandomAccessFile out = null;
                    try {
                        c = open(url, "bytes=" + start + "-" + end);
                        if (c.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            throw new IOException("HTTP " + c.getResponseCode() + " for a range of " + url);
                        }
                        out = new RandomAccessFile(part, "rw");
                        out.seek(start);
                        copy(c.getInputStream(), out, end - start + 1, listener);
                    } catch (Exception e) {
                        synchronized (failure) {
                            if (failure[0] == null) {
                                failure[0] = e;
                            }
                        }
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (c != null) {
                            c.disconnect();
                        }
                    }
                }
            }, "download-" + i);
            threads[i].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private HttpURLConnection open(URL url, String range) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        return conn;
    }

    /** Copies at most max bytes, adding them to the running total. */
    private void copy(InputStream in, RandomAccessFile out, long max, DownloadProgressListener listener)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long left = max;
        try {
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, n);
                left -= n;
                synchronized (this) {
                    downloadSize += n;
                    // Totals short of the size are reported here; the full one after the save.
                    if (listener != null && fileSize > 0 && downloadSize < fileSize) {
                        listener.onDownloadSize(downloadSize);
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    private static String fileName(URL url) {
        String path = url.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            name = "download.bin";
        }
        return name;
    }
}
