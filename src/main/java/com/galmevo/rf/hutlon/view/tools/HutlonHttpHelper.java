/*
 * Provides one shared helper that starts background HTTP requests for alarm history and for
 * portrait summaries, images and uploads, and reports each result through a Callback. Each public
 * request method checks its arguments, builds a string key, and returns -2 while a request with
 * the same key is still running. Otherwise it records the key, fills a RequestParams with URL,
 * method, data kind and target class, and runs a DownloadTask. The task fetches the stream, turns
 * it into a parsed JSON object or a Bitmap, calls the callback, and then clears the key. History
 * requests need setHistoryServerAddr to have been called first.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 呼通历史消息查询帮助类
 */

public class HutlonHttpHelper {
    /**
     * Appended after the nonce and timestamp before hashing, so it feeds the sign parameter of
     * every portrait URL.
     */
    private static final String SHARED_PWD = "YOUR_SHARED_SECRET";
    /**
     * Ends with "?" so that getProtraitUrl can append query parameters directly.
     */
    private static final String mBaseProtraitUrl = "http://api.cloud.example/InternalApi/WujiaApp/DataStore?";
    /**
     * Holds a host placeholder that setHistoryServerAddr replaces; as a static field, the change
     * applies to every instance.
     */
    private static String mBaseHistoryUrl = "http://addr/cgi-bin/alarm_history?";
    /**
     * Keys of requests still in progress; only presence matters, since every stored value is true.
     * A key is added before a task starts and removed in onPostExecute.
     */
    private static Map<String, Boolean> mCacheRequestMaps = new HashMap<>();
    private static final SecureRandom mNonceRandom = new SecureRandom();
    /**
     * Device serial number, written by every getInstance call and read when history URLs and
     * history keys are built.
     */
    private long mSn = 0L;
    /**
     * Stays false until a non-empty server address is set; both history request methods return -1
     * while it is false.
     */
    private boolean mServerAddrConfig = false;

    private static HutlonHttpHelper mHelper = null;

    /**
     * Holds everything one DownloadTask needs; uuid is the key that onPostExecute removes from
     * mCacheRequestMaps.
     */
    private class RequestParams<T> {
        public static final byte TYPE_REQ_GET = 1;
        public static final byte TYPE_REQ_POST = 2;
        public static final byte TYPE_DATA_TEXT = 1;
        public static final byte TYPE_DATA_IMAGE = 2;
        public byte reqType = TYPE_REQ_GET;
        public byte dataType = TYPE_DATA_TEXT;
        public String url = null;
        public Callback<T> mCallback = null;
        public Class<T> mClazz = null;
        public File mUploadFile = null;
        public String uuid = null;
    }

    /**
     * Runs once because getInstance creates only one helper, so the shared key map starts empty.
     */
    private HutlonHttpHelper() {
        mCacheRequestMaps.clear();
    }

    /**
     * Double-checked creation of the single shared helper.
     */
    public static HutlonHttpHelper getInstance(long sn) {
        if (mHelper == null) {
            synchronized (HutlonHttpHelper.class) {
                if (mHelper == null) {
                    mHelper = new HutlonHttpHelper();
                }
            }
        }
        // The serial number is replaced on each call, so the most recent caller decides the sn for
        // all later history requests.
        mHelper.setSn(sn);
        return mHelper;
    }

    /**
     * 请求历史消息概要信息
     * @param start 历史消息开始日期
     * @param end 历史消息结束日期
     * @param callback 请求结果的回调
     * @return 0：发起请求成功 -1：请求发起失败，参数异常 -2：相同请求正在进行
     */
    public int requestHisSummary(int start, int end, Callback<HistorySummResponse> callback) {
        // start equal to end is accepted; only a reversed range is rejected.
        if (callback == null || start > end || !mServerAddrConfig) {
            return -1;
        }

        // Built from the current sn and the range, so the same range for two devices gives two
        // different keys.
        String uuid = getHistoryReqUUID(start, end);
        if (mCacheRequestMaps.containsKey(uuid)) {
            return -2;
        }

        // Recorded before the task starts, so a second identical call made before onPostExecute
        // returns -2.
        mCacheRequestMaps.put(uuid, true);

        RequestParams<HistorySummResponse> summaryRequest = new RequestParams<>();
        summaryRequest.uuid = uuid;
        summaryRequest.dataType = RequestParams.TYPE_DATA_TEXT;
        summaryRequest.reqType = RequestParams.TYPE_REQ_GET;
        summaryRequest.url = getHisReqUrl(start, end, true);
        summaryRequest.mCallback = callback;
        summaryRequest.mClazz = HistorySummResponse.class;

        DownloadTask<HistorySummResponse> task = new DownloadTask<>(summaryRequest);
        task.execute();

        return 0;
    }

    /**
     * 请求历史消息条目
     * @param start 历史消息开始日期
     * @param end 历史消息结束日期
     * @param callback 请求结果的回调
     * @return 0：发起请求成功 -1：请求发起失败，参数异常 -2：相同请求正在进行
     */
    public int requestHisItem(int start, int end, Callback<HistoryItemResponse> callback) {
        if (callback == null || start > end || !mServerAddrConfig) {
            return -1;
        }

        // The ":item" suffix keeps an item request from colliding with a summary request for the
        // same range.
        String uuid = getHistoryReqUUID(start, end) + ":item";
        if (mCacheRequestMaps.containsKey(uuid)) {
            return -2;
        }
        mCacheRequestMaps.put(uuid, true);

        RequestParams<HistoryItemResponse> hisRequest = new RequestParams<>();
        hisRequest.dataType = RequestParams.TYPE_DATA_TEXT;
        hisRequest.reqType = RequestParams.TYPE_REQ_GET;
        hisRequest.url = getHisReqUrl(start, end, false);
        hisRequest.mCallback = callback;
        hisRequest.mClazz = HistoryItemResponse.class;
        hisRequest.uuid = uuid;

        DownloadTask<HistoryItemResponse> task = new DownloadTask<>(hisRequest);
        task.execute();

        return 0;
    }

    public void setHistoryServerAddr(String addr) {
        if (TextUtils.isEmpty(addr)) {
            return;
        }
        // Always starts from the literal template, so calling it again swaps the host instead of
        // editing an already replaced URL.
        mBaseHistoryUrl = "http://addr/cgi-bin/alarm_history?".replaceFirst("addr", addr);
        mServerAddrConfig = true;
    }

    /**
     * Example: fileName "x.png", isUpload false and path {"a","b"} give "false:a-b-x.png". The
     * prefix keeps a summary request and an upload of the same file apart.
     */
    private String getProtraitReqUUID(String fileName, boolean isUpload, String... path) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(isUpload).append(":");
        for (String dir : path) {
            sBuilder.append(dir).append("-");
        }
        sBuilder.append(fileName);
        return sBuilder.toString();
    }

    /**
     * 请求头像概要信息
     * @param fileName 图片名字
     * @param callback 请求处理结果回调
     * @param path 多级路径
     * @return 0：请求发起成功 -1：请求发起失败 参数异常 -2：相同请求正在进行
     */
    public synchronized int requestProtraitSummary(String fileName, Callback<ProtraitResponse> callback, String... path) {
        if (TextUtils.isEmpty(fileName) || callback == null) {
            return -1;
        }

        String uuid = getProtraitReqUUID(fileName, false, path);
        if (mCacheRequestMaps.containsKey(uuid)) {
            return -2;
        }
        mCacheRequestMaps.put(uuid, true);

        RequestParams<ProtraitResponse> protraitRequest = new RequestParams<>();
        protraitRequest.uuid = uuid;
        protraitRequest.dataType = RequestParams.TYPE_DATA_TEXT;
        protraitRequest.reqType = RequestParams.TYPE_REQ_GET;
        protraitRequest.url = getProtraitUrl("get", fileName, path);
        protraitRequest.mCallback = callback;
        protraitRequest.mClazz = ProtraitResponse.class;

        DownloadTask<ProtraitResponse> task = new DownloadTask<>(protraitRequest);
        task.execute();
        return 0;
    }

    /**
     * 请求头像图片
     * @param url 图片URL
     * @param callback 回调处理结果
     * @return 0：请求发起成功 -1：请求发起失败 参数异常 -2：相同请求正在进行
     */
    public int requestProtraitImage(String url, Callback<Bitmap> callback) {
        if (TextUtils.isEmpty(url) || callback == null) {
            return -1;
        }

        // The image URL serves as its own key, so two callers that ask for the same URL at once
        // share a single fetch.
        if (mCacheRequestMaps.containsKey(url)) {
            return -2;
        }
        mCacheRequestMaps.put(url, true);

        RequestParams<Bitmap> protraitImage = new RequestParams<>();
        protraitImage.dataType = RequestParams.TYPE_DATA_IMAGE;
        protraitImage.reqType = RequestParams.TYPE_REQ_GET;
        protraitImage.url = url;
        protraitImage.uuid = url;
        protraitImage.mCallback = callback;

        DownloadTask<Bitmap> task = new DownloadTask<>(protraitImage);
        task.execute();

        return 0;
    }

    /**
     * 上传图片接口
     * @param file 要上传的图片文件
     * @param callback 上传结果回调
     * @param path 多级路径
     * @return 0：请求发起成功 -1：请求发起失败 参数异常 -2：相同请求正在进行
     */
    public int uploadProtrait(File file, Callback<ProtraitResponse> callback, String... path) {
        // Uploads need at least one directory, while summary requests also accept an empty path.
        if (file == null || !file.exists() || path == null || path.length < 1 || callback == null) {
            return -1;
        }

        String uuid = getProtraitReqUUID(file.getName(), true, path);
        if (mCacheRequestMaps.containsKey(uuid)) {
            return -2;
        }
        mCacheRequestMaps.put(uuid, true);

        RequestParams<ProtraitResponse> protraitSumm = new RequestParams<>();
        protraitSumm.dataType = RequestParams.TYPE_DATA_TEXT;
        protraitSumm.reqType = RequestParams.TYPE_REQ_POST;
        protraitSumm.url = getProtraitUrl("post", file.getName(), path);
        protraitSumm.mUploadFile = file;
        protraitSumm.mCallback = callback;
        protraitSumm.uuid = uuid;
        protraitSumm.mClazz = ProtraitResponse.class;

        DownloadTask<ProtraitResponse> task = new DownloadTask<>(protraitSumm);
        task.execute();

        return 0;
    }

    /**
     * The ERRNO constants are the values that onError receives; ERRNO_RESULT means no step
     * recorded an error but the result was still null.
     */
    public interface Callback<T> {
        int ERRNO_NETWORK = 1;
        int ERRNO_DATA = 2;
        int ERRNO_PARSE = 3;
        int ERRNO_PARAMS = 4;
        int ERRNO_RESULT = 5;
        void onStart();
        void onError(int errno, String errMsg);
        void onSuccess(T result);
    }

    /**
     * Returns the digest as 32 lowercase hex characters, or an empty string if the algorithm is
     * not available.
     */
    private String getMd5(String plainText) {
        String resultString = "";
        try {
            byte[] btInput = plainText.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("Md5");

            messageDigest.update(btInput);
            byte[] mdOutput = messageDigest.digest();

            StringBuffer sBuffer = new StringBuffer();
            for (int i = 0; i < mdOutput.length; i++) {
                // Java bytes are signed, so negative values are shifted into the range 0–255. For
                // example, -1 becomes 255 and prints as "ff", and 10 gets a leading "0" and prints
                // as "0a".
                int value = mdOutput[i];
                if (value < 0) {
                    value += 256;
                } else if (value < 16) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toHexString(value));

            }
            resultString = sBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * Opens a GET connection and returns its response stream; any connection or HTTP failure
     * surfaces as an IOException.
     */
    private InputStream doGet(String urlPath) throws IOException {
        Log.Activity.i("hutlon do get url = " + urlPath);
        URL url = new URL(urlPath);
        URLConnection urlConnection = url.openConnection();
        // Five seconds applies only to setting up the connection.
        urlConnection.setConnectTimeout(5 * 1000);
        urlConnection.setDoOutput(false);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setRequestProperty("accept", "*/*");
        urlConnection.setRequestProperty("Charset", "UTF-8");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.setRequestProperty("user-agent",
                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        urlConnection.connect();

        InputStream in = urlConnection.getInputStream();

        return in;
    }

    /**
     * Sends the file as a single multipart/form-data part named "upfile", then returns either the
     * success stream or the error stream.
     */
    private InputStream doPost(String urlPath, File file) throws IOException {
        Log.Activity.i("hutlon do post url = " + urlPath + ",file = " + file.getAbsolutePath());
        String lineEnd = "\r\n";
        // In the Content-Type header the boundary appears bare; in the body each part line is
        // prefixed with "--", and the closing line also ends with "--".
        String boundary = "----------------WujiaAppFromAndroid";
        String twoLine = "--";

        URL url = new URL(urlPath);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Connection", "close");
        httpURLConnection.setRequestProperty("Charset", "UTF-8");
        httpURLConnection.setRequestProperty("Accept", "*/*");
        httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; " +
                "boundary=" + boundary);

        DataOutputStream dOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
        FileInputStream fileInputStream = null;
        try {
            dOutputStream.writeBytes(twoLine + boundary + lineEnd);
            dOutputStream.writeBytes("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + file.getName() + "\"" + lineEnd);
            dOutputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);

            dOutputStream.writeBytes(lineEnd);
            System.out.println("headers are writed.");

            fileInputStream = new FileInputStream(file);
            // Example: a 300-byte file gets a 300-byte buffer, a 5000-byte file gets a 1024-byte
            // buffer, and an empty file gets a 1-byte buffer.
            int bytesAvailable = fileInputStream.available();
            // a zero-length buffer would make read() return 0 forever
            int bufferSize = Math.max(1, Math.min(1024, bytesAvailable));
            byte[] buffer = new byte[bufferSize];

            int length = -1;
            while ((length = fileInputStream.read(buffer)) != -1) {
                dOutputStream.write(buffer, 0, length);
            }

            // Ends the file content, then writes the closing boundary line that terminates the
            // multipart body.
            dOutputStream.writeBytes(lineEnd);
            dOutputStream.writeBytes(lineEnd + twoLine + boundary + twoLine + lineEnd);

            dOutputStream.flush();
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            dOutputStream.close();
        }

        InputStream in = null;
        // Any status other than 200, 201 or 202 reads the error stream, which can be null;
        // doInBackground then reports ERRNO_DATA.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK
                || httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED
                || httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
            in = httpURLConnection.getInputStream();
        } else {
            in = httpURLConnection.getErrorStream();
        }

        return in;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * Errors found in the background are stored in mErrno and mErrMsg and reported later in
     * onPostExecute.
     */
    private class DownloadTask<T> extends AsyncTask<Void, Integer, T> {
        private RequestParams<T> mRequestParams = null;
        private int mErrno = 0;
        private String mErrMsg = null;
        public DownloadTask(RequestParams<T> params) {
            mRequestParams = params;
        }

        private void setError(int errno, String errMsg) {
            mErrno = errno;
            mErrMsg = errMsg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mRequestParams != null && mRequestParams.mCallback != null) {
                mRequestParams.mCallback.onStart();
            }
        }

        /**
         * Returns null on every failure after calling setError, so that onPostExecute can tell a
         * recorded error from an empty result.
         */
        @Override
        protected T doInBackground(Void... params) {
            InputStream in = null;
            try {
                if (mRequestParams.reqType == RequestParams.TYPE_REQ_GET) {
                    in = doGet(mRequestParams.url);
                } else if (mRequestParams.reqType == RequestParams.TYPE_REQ_POST) {
                    in = doPost(mRequestParams.url, mRequestParams.mUploadFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setError(Callback.ERRNO_NETWORK, e.getMessage());
                return null;
            }

            // A POST whose response has no body reaches this branch.
            if (in == null) {
                setError(Callback.ERRNO_DATA, "数据返回为空.");
                return null;
            }

            try {
                if (mRequestParams.dataType == RequestParams.TYPE_DATA_TEXT) {
                    StringBuilder sBuilder = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    char[] buffer = new char[2048];
                    int len = -1;
                    while ((len = bufferedReader.read(buffer)) != -1) {
                        sBuilder.append(buffer, 0, len);
                    }

                    // The body is read before this check, so the stream is already consumed when
                    // the check fails.
                    if (mRequestParams.mClazz == null) {
                        setError(Callback.ERRNO_PARAMS, "参数错误,Class对象为空.");
                        return null;
                    }
                    System.out.println("response = " + sBuilder.toString());
                    return JSON.parseObject(sBuilder.toString(), mRequestParams.mClazz);
                } else if (mRequestParams.dataType == RequestParams.TYPE_DATA_IMAGE) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024 << 2];
                    int len = -1;

                    while ((len = in.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }

                    int bitmapSize = byteArrayOutputStream.size();

                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel and has no alpha channel, which halves
                    // memory compared with ARGB_8888.
                    option.inPreferredConfig = Bitmap.Config.RGB_565;
                    option.inPurgeable=true;
                    option.inInputShareable=true;
                    option.inJustDecodeBounds = false;
                    // 200 << 10 is 204800 bytes. Encoded data larger than that is decoded at half
                    // width and half height, which is about a quarter of the pixels.
                    if (bitmapSize > (200 << 10)) {
                        option.inSampleSize = 2;
                    }

                    // decodeByteArray returns null for bytes it cannot decode; onPostExecute then
                    // reports ERRNO_RESULT.
                    return (T) BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, bitmapSize, option);
                } else {
                    setError(Callback.ERRNO_PARAMS, "数据类型错误，无法解析数据源");
                    return null;
                }
            } catch (Exception e) {
                setError(Callback.ERRNO_PARSE, e.getMessage());
                return null;
            } finally {
                // in is non-null here, because the null case returned earlier.
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Exactly one of onSuccess and onError is called. A null JSON parse or a failed image
         * decode leaves mErrno at 0 and falls through to ERRNO_RESULT.
         */
        @Override
        protected void onPostExecute(T result) {
            if (result != null) {
                mRequestParams.mCallback.onSuccess(result);
            } else if (mErrno != 0) {
                mRequestParams.mCallback.onError(mErrno, mErrMsg);
            } else {
                mRequestParams.mCallback.onError(Callback.ERRNO_RESULT, "处理返回结果为空");
            }

            // Removed only after the callback, so a callback that retries the same request at once
            // still gets -2.
            mCacheRequestMaps.remove(mRequestParams.uuid);
        }
    }

    /**
     * Example: path {"a","b"}, fileName "x.png" and action "get" give base +
     * "nonce=…&timestamp=…&sign=…&dircount=2&dir1=a&dir2=b&name=x.png&action=get".
     */
    private String getProtraitUrl(String action, String fileName, String... path) {
        StringBuilder sBuilder = new StringBuilder(mBaseProtraitUrl);
        long timeStamp = System.currentTimeMillis();
        // nextInt(900000) yields 0–899999, so the nonce is always six digits, from 100000 to
        // 999999.
        int nonce = mNonceRandom.nextInt(900000) + 100000;
        // The sign is the MD5 of the decimal nonce, then the millisecond timestamp, then the
        // shared value, with no separators, in the same order as the query.
        String sign = getMd5(String.valueOf(nonce) + String.valueOf(timeStamp)
                + SHARED_PWD);
        sBuilder.append("nonce=").append(nonce).append("&");
        sBuilder.append("timestamp=").append(timeStamp).append("&");
        sBuilder.append("sign=").append(sign).append("&");
        sBuilder.append("dircount=").append(path.length).append("&");
        // Directories are numbered from 1, matching the dircount value.
        for (int i = 1; i <= path.length; i ++) {
            sBuilder.append("dir").append(i).append("=").append(encodeParam(path[i - 1])).append("&");
        }

        sBuilder.append("name=").append(encodeParam(fileName)).append("&");
        sBuilder.append("action=").append(action);
        return sBuilder.toString();
    }

    /**
     * Percent-encodes for a query value, with a space becoming "+"; a null value is encoded as the
     * text "null".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Example: with sn 7, start 5 and end 9, a summary gives base + "sn=7&from=5&to=9&act=1", and
     * an item request ends in "act=2".
     */
    private String getHisReqUrl(int start, int end, boolean isSummary) {
        StringBuilder sBuilder = new StringBuilder(mBaseHistoryUrl);
        sBuilder.append("sn=").append(mSn).append("&");
        sBuilder.append("from=").append(start).append("&");
        sBuilder.append("to=").append(end).append("&");
        if (isSummary) {
            sBuilder.append("act=1");
        } else {
            sBuilder.append("act=2");
        }
        return sBuilder.toString();
    }

    private void setSn(long sn) {
        mSn = sn;
    }

    /**
     * Example: with sn 7, start 5 and end 9 the key is "7:5--9".
     */
    private String getHistoryReqUUID(long start, long end) {
        return String.valueOf(mSn) + ":" + String.valueOf(start) + "--" + String.valueOf(end);
    }
}
