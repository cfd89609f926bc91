package com.galmevo.rf.hutlon.baidufacelogin;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.galmevo.rf.hutlon.baidufacelogin.exception.FaceError;
import com.galmevo.rf.hutlon.baidufacelogin.model.AccessToken;
import com.galmevo.rf.hutlon.baidufacelogin.model.IdentifyResult;
import com.galmevo.rf.hutlon.baidufacelogin.utils.OnResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the face cloud (an HTTP service with JSON answers): access token from the API key and
 * secret key, face registration of a user in a group, search of a face in the group and deletion
 * of a user. The cloud's address is the setting {@link #CLOUD_URL_KEY} (a system property), with
 * the public service as default.
 */
public class APIService {
    private static final String TAG = "APIService";

    /** System property holding the face cloud's base address, e.g. "http://host:port". */
    public static final String CLOUD_URL_KEY = "face.cloud.url";
    private static final String DEFAULT_CLOUD_URL = "https://aip.baidubce.com";

    private static final String TOKEN_PATH = "/oauth/2.0/token";
    private static final String USER_ADD_PATH = "/rest/2.0/face/v3/faceset/user/add";
    private static final String SEARCH_PATH = "/rest/2.0/face/v3/search";
    private static final String USER_DELETE_PATH = "/rest/2.0/face/v3/faceset/user/delete";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    private static volatile APIService instance;

    private Context context;
    private String groupId = Config.groupID;
    private String apiKey = Config.apiKey;
    private String secretKey = Config.secretKey;
    private AccessToken accessToken;

    private APIService() {
    }

    public static APIService getInstance() {
        if (instance == null) {
            synchronized (APIService.class) {
                if (instance == null) {
                    instance = new APIService();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Asks the cloud for an access token with the given keys on a worker thread. The keys are kept
     * for later renewals. The listener hears on that thread.
     */
    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context,
                                        String ak, String sk) {
        init(context);
        synchronized (this) {
            this.apiKey = ak;
            this.secretKey = sk;
            this.accessToken = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken token = getToken();
                    if (listener != null) {
                        listener.onResult(token);
                    }
                } catch (FaceError e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        }, "face-token").start();
    }

    /**
     * Registers the face in the picture as user uid of the current group, on a worker thread. The
     * listener gets the cloud's face token.
     */
    public void reg(final OnResultListener<String> listener, final byte[] picture, final String uid,
                    final String userInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (picture == null || picture.length == 0 || uid == null || uid.length() == 0) {
                        throw new FaceError(FaceError.INVALID_PARAM, "picture and user id are needed");
                    }
                    JSONObject body = new JSONObject();
                    body.put("image", Base64.encodeToString(picture, Base64.NO_WRAP));
                    body.put("image_type", "BASE64");
                    body.put("group_id", groupId);
                    body.put("user_id", uid);
                    if (userInfo != null) {
                        body.put("user_info", userInfo);
                    }
                    JSONObject result = callWithToken(USER_ADD_PATH, body).optJSONObject("result");
                    listener.onResult(result != null ? result.optString("face_token") : "");
                } catch (FaceError e) {
                    listener.onError(e);
                } catch (JSONException e) {
                    listener.onError(new FaceError(FaceError.JSON_PARSE_ERROR, e.getMessage(), e));
                }
            }
        }, "face-reg").start();
    }

    /**
     * Searches the current group for the face in the picture, on a worker thread. The listener
     * gets the best match; the cloud's "no match" arrives as an error
     * ({@link FaceError#USER_NOT_FOUND}).
     */
    public void identify(final OnResultListener<IdentifyResult> listener, final byte[] picture) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (picture == null || picture.length == 0) {
                        throw new FaceError(FaceError.INVALID_PARAM, "picture is needed");
                    }
                    JSONObject body = new JSONObject();
                    body.put("image", Base64.encodeToString(picture, Base64.NO_WRAP));
                    body.put("image_type", "BASE64");
                    body.put("group_id_list", groupId);
                    body.put("max_user_num", 1);
                    JSONObject result = callWithToken(SEARCH_PATH, body).optJSONObject("result");
                    JSONArray users = result != null ? result.optJSONArray("user_list") : null;
                    if (users == null || users.length() == 0) {
                        throw new FaceError(FaceError.USER_NOT_FOUND, "match user is not found");
                    }
                    JSONObject best = users.getJSONObject(0);
                    listener.onResult(new IdentifyResult(best.optString("user_id"), best.optString("group_id"),
                            best.optString("user_info"), best.optDouble("score", 0)));
                } catch (FaceError e) {
                    listener.onError(e);
                } catch (JSONException e) {
                    listener.onError(new FaceError(FaceError.JSON_PARSE_ERROR, e.getMessage(), e));
                }
            }
        }, "face-identify").start();
    }

    /**
     * Deletes user uid from group, synchronously (call it off the main thread).
     *
     * @return the cloud's JSON answer ("error_msg" is "SUCCESS" when the user existed and was
     * deleted), or null when no answer came (no token, no connection)
     */
    public static String deleteUser(String uid, String group) {
        APIService service = getInstance();
        try {
            JSONObject body = new JSONObject();
            body.put("group_id", group);
            body.put("user_id", uid);
            String token = service.getToken().getAccessToken();
            String reply = post(service.url(USER_DELETE_PATH) + "?access_token=" + encode(token), body.toString());
            int code = new JSONObject(reply).optInt("error_code", 0);
            if (code == FaceError.ACCESS_TOKEN_INVALID || code == FaceError.ACCESS_TOKEN_EXPIRED) {
                service.dropToken();
                token = service.getToken().getAccessToken();
                reply = post(service.url(USER_DELETE_PATH) + "?access_token=" + encode(token), body.toString());
            }
            return reply;
        } catch (FaceError e) {
            Log.e(TAG, "deleteUser: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "deleteUser: " + e);
        } catch (JSONException e) {
            Log.e(TAG, "deleteUser: " + e);
        }
        return null;
    }

    /** The token in hand, or a new one from the cloud when there is none or it has expired. */
    private synchronized AccessToken getToken() throws FaceError {
        if (accessToken != null && !accessToken.hasExpired()) {
            return accessToken;
        }
        if (apiKey == null || apiKey.length() == 0 || secretKey == null || secretKey.length() == 0) {
            throw new FaceError(FaceError.INVALID_PARAM, "no API key");
        }
        String reply;
        try {
            reply = post(url(TOKEN_PATH) + "?grant_type=client_credentials&client_id=" + encode(apiKey)
                    + "&client_secret=" + encode(secretKey), "");
        } catch (IOException e) {
            throw new FaceError(FaceError.NETWORK_REQUEST_ERROR, e.toString(), e);
        }
        try {
            JSONObject json = new JSONObject(reply);
            String token = json.optString("access_token", "");
            if (token.length() == 0) {
                throw new FaceError(FaceError.ACCESS_TOKEN_INVALID,
                        json.optString("error_description", json.optString("error", reply)));
            }
            accessToken = new AccessToken(token, json.optLong("expires_in", 0));
            return accessToken;
        } catch (JSONException e) {
            throw new FaceError(FaceError.JSON_PARSE_ERROR, e.getMessage(), e);
        }
    }

    private synchronized void dropToken() {
        accessToken = null;
    }

    /**
     * Posts body with the current token and returns the answer when its error_code is 0. A
     * rejected token is renewed once.
     */
    private JSONObject callWithToken(String path, JSONObject body) throws FaceError {
        for (int attempt = 0; ; attempt++) {
            String token = getToken().getAccessToken();
            String reply;
            try {
                reply = post(url(path) + "?access_token=" + encode(token), body.toString());
            } catch (IOException e) {
                throw new FaceError(FaceError.NETWORK_REQUEST_ERROR, e.toString(), e);
            }
            JSONObject json;
            try {
                json = new JSONObject(reply);
            } catch (JSONException e) {
                throw new FaceError(FaceError.JSON_PARSE_ERROR, e.getMessage(), e);
            }
            int code = json.optInt("error_code", 0);
            if (code == 0) {
                return json;
            }
            if ((code == FaceError.ACCESS_TOKEN_INVALID || code == FaceError.ACCESS_TOKEN_EXPIRED) && attempt == 0) {
                dropToken();
                continue;
            }
            throw new FaceError(code, json.optString("error_msg", ""));
        }
    }

    private String url(String path) {
        String base = System.getProperty(CLOUD_URL_KEY);
        if (base == null || base.length() == 0) {
            base = DEFAULT_CLOUD_URL;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    /** POSTs a JSON body and returns the answer's text. An HTTP error status throws. */
    private static String post(String address, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            byte[] data = body.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + conn.getURL().getPath());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
