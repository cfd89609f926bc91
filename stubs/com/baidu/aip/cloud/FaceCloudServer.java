// Stand-in for the face cloud (the HTTP service with JSON answers that APIService talks to): a small
// local HTTP server on a free loopback port. It issues access tokens for the one API key / secret key
// pair it is built with, keeps the registered faces per group and user, and answers registration,
// search and user deletion from what it holds. A face matches when the picture is the same picture
// (score 100). The app reaches it through the system property face.cloud.url (APIService.CLOUD_URL_KEY):
// start() returns the address to put there.
package com.baidu.aip.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the face API over the JDK HttpServer. serve() answers the token path with no token check,
 * and every other path only after validToken finds an unexpired token issued by token().
 * Registered pictures are kept as raw bytes in the groups map for the life of this object, so a
 * server started again after stop() still holds the same tokens and faces. Every reply is HTTP
 * 200, with the outcome in error_code, and log_id counts up by one for each reply.
 */
public class FaceCloudServer {
    private static final long TOKEN_LIFETIME_S = 30L * 24 * 3600;

    private final String apiKey;
    private final String secretKey;
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    /** group -> user id -> user */
    private final Map<String, Map<String, User>> groups = new LinkedHashMap<String, Map<String, User>>();
    private HttpServer server;
    private long logId = 1000;

    private static class User {
        String info = "";
        final List<byte[]> faces = new ArrayList<byte[]>();
    }

    public FaceCloudServer(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    /** Starts on a free loopback port and returns the base address ("http://host:port"). */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.start();
        }
        return getUrl();
    }

    public synchronized String getUrl() {
        if (server == null) {
            return null;
        }
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized boolean hasUser(String group, String uid) {
        Map<String, User> users = groups.get(group);
        return users != null && users.containsKey(uid);
    }

    private void serve(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String bodyText = readAll(ex.getRequestBody());
            if (path.equals("/oauth/2.0/token")) {
                reply = token(query);
            } else {
                JSONObject body = bodyText.trim().length() > 0 ? JSON.parseObject(bodyText) : new JSONObject();
                synchronized (this) {
                    if (!validToken(query.get("access_token"))) {
                        reply = error(110, "Access token invalid or no longer valid");
                    } else if (path.equals("/rest/2.0/face/v3/faceset/user/add")) {
                        reply = userAdd(body);
                    } else if (path.equals("/rest/2.0/face/v3/search")) {
                        reply = search(body);
                    } else if (path.equals("/rest/2.0/face/v3/faceset/user/delete")) {
                        reply = userDelete(body);
                    } else {
                        reply = error(3, "Unsupported openapi method");
                    }
                }
            }
        } catch (RuntimeException e) {
            reply = error(222001, "param is invalid: " + e.getMessage());
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized JSONObject token(Map<String, String> q) {
        JSONObject r = new JSONObject();
        if (!"client_credentials".equals(q.get("grant_type"))) {
            r.put("error", "unsupported_grant_type");
            r.put("error_description", "The authorization grant type is not supported");
        } else if (apiKey == null || !apiKey.equals(q.get("client_id"))) {
            r.put("error", "invalid_client");
            r.put("error_description", "unknown client id");
        } else if (secretKey == null || !secretKey.equals(q.get("client_secret"))) {
            r.put("error", "invalid_client");
            r.put("error_description", "Client authentication failed");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_S * 1000);
            r.put("access_token", token);
            r.put("expires_in", TOKEN_LIFETIME_S);
        }
        return r;
    }

    private boolean validToken(String token) {
        Long until = token != null ? tokens.get(token) : null;
        return until != null && until > System.currentTimeMillis();
    }

    private JSONObject userAdd(JSONObject b) {
        String group = b.getString("group_id");
        String uid = b.getString("user_id");
        if (isEmpty(group) || isEmpty(uid)) {
            return error(222001, "param[" + (isEmpty(group) ? "group_id" : "user_id") + "] is null");
        }
        byte[] face = picture(b);
        // Any non-empty decoded picture counts as a face here. The real service runs face
        // detection and answers 222202 when the picture holds no face.
        if (face == null || face.length == 0) {
            return error(222202, "pic not has face");
        }
        Map<String, User> users = groups.get(group);
        if (users == null) {
            users = new LinkedHashMap<String, User>();
            groups.put(group, users);
        }
        User u = users.get(uid);
        if (u == null) {
            u = new User();
            users.put(uid, u);
        }
        if (b.getString("user_info") != null) {
            u.info = b.getString("user_info");
        }
        u.faces.add(face);
        JSONObject result = new JSONObject();
        result.put("face_token", md5(face));
        return success(result);
    }

    private JSONObject search(JSONObject b) {
        String list = b.getString("group_id_list");
        if (isEmpty(list)) {
            return error(222001, "param[group_id_list] is null");
        }
        byte[] face = picture(b);
        if (face == null || face.length == 0) {
            return error(222202, "pic not has face");
        }
        JSONArray found = new JSONArray();
        for (String group : list.split(",")) {
            Map<String, User> users = groups.get(group.trim());
            if (users == null) {
                continue;
            }
            for (Map.Entry<String, User> e : users.entrySet()) {
                for (byte[] f : e.getValue().faces) {
                    // Only a byte-identical picture matches, and it always scores 100. The real
                    // search compares faces by similarity, so there a different photo of the same
                    // person can match and scores vary.
                    if (Arrays.equals(f, face)) {
                        JSONObject m = new JSONObject();
                        m.put("group_id", group.trim());
                        m.put("user_id", e.getKey());
                        m.put("user_info", e.getValue().info);
                        m.put("score", 100.0);
                        found.add(m);
                        break;
                    }
                }
            }
        }
        if (found.isEmpty()) {
            return error(222207, "match user is not found");
        }
        JSONObject result = new JSONObject();
        result.put("face_token", md5(face));
        result.put("user_list", found);
        return success(result);
    }

    private JSONObject userDelete(JSONObject b) {
        String group = b.getString("group_id");
        String uid = b.getString("user_id");
        if (isEmpty(group) || isEmpty(uid)) {
            return error(222001, "param[" + (isEmpty(group) ? "group_id" : "user_id") + "] is null");
        }
        Map<String, User> users = groups.get(group);
        if (users == null) {
            return error(223101, "group is not exist");
        }
        if (users.remove(uid) == null) {
            return error(223103, "user is not exist");
        }
        return success(null);
    }

    private static byte[] picture(JSONObject b) {
        String image = b.getString("image");
        if (image == null || !"BASE64".equalsIgnoreCase(b.getString("image_type"))) {
            return null;
        }
        return Base64.getDecoder().decode(image);
    }

    private JSONObject success(JSONObject result) {
        JSONObject r = new JSONObject();
        r.put("error_code", 0);
        r.put("error_msg", "SUCCESS");
        r.put("log_id", ++logId);
        r.put("result", result);
        return r;
    }

    private JSONObject error(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("error_code", code);
        r.put("error_msg", msg);
        r.put("log_id", ++logId);
        r.put("result", null);
        return r;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Starts a server for the given keys and prints its address. */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: FaceCloudServer API_KEY SECRET_KEY");
            return;
        }
        System.out.println(new FaceCloudServer(args[0], args[1]).start());
    }
}
