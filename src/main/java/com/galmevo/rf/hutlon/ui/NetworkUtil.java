/*
 * Blocking HTTP GET helper: it opens a connection, reads the whole body into memory only for
 * status 200, and always closes the stream and disconnects in finally.
 */
package com.galmevo.rf.hutlon.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP 工具。
 */
public final class NetworkUtil {

    /**
     * Used for both connect and read timeouts, so a stalled server can hold the calling thread
     * about 10 s in each phase.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private NetworkUtil() {
    }

    /**
     * GET 请求，在调用线程上执行。
     * @return the response body (UTF-8) for HTTP 200, null on any other answer or error
     */
    public static String doGet(String httpUrl) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(httpUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any other status, e.g. 204 or 404, returns null just like a failure, so callers
            // cannot tell them apart.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Also runs after the early non-200 return, since finally runs on every return path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
