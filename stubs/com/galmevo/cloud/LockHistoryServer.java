// Stand-in for a door lock's history server (http://<dev_domain>/cgi-bin/alarm_history), which
// keeps the records a lock has reported. It serves the records it holds, on a free loopback port:
//   act=1 (from, to = timestamps, inclusive): {"result":0,"sn":sn,"minIndex":m,"maxIndex":M} over
//         the records of sn in that time (result 1 when there are none);
//   act=2 (from, to = indexes, inclusive): {"result":0,"sn":sn,"items":[{index,timeStamp,type,value}]}.
// The app reaches it through its gateway's dev_domain: start() sets the system property
// clib.dev_domain (read by the CLib stand-in) to this server's address; stop() clears it.
package com.galmevo.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockHistoryServer {

    /** One record as the lock reported it: type 20/21 unlock (value = create id), 9, 10, 22..27 alarms. */
    public static class Record {
        public final long sn;
        public final int index, timeStamp, type, value;

        public Record(long sn, int index, int timeStamp, int type, int value) {
            this.sn = sn;
            this.index = index;
            this.timeStamp = timeStamp;
            this.type = type;
            this.value = value;
        }
    }

    private final List<Record> mRecords = new ArrayList<Record>();
    private final List<String> mRequests = new ArrayList<String>();
    private HttpServer mServer;

    public synchronized void add(Record r) {
        mRecords.add(r);
    }

    /** The query strings asked so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    /** Starts on a free loopback port; returns the address "host:port". */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/cgi-bin/alarm_history", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body;
                int status = 200;
                try {
                    body = answer(ex.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
                } catch (RuntimeException | JSONException e) {
                    status = 400;
                    body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                }
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(status, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        String addr = mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
        System.setProperty("clib.dev_domain", addr);
        return addr;
    }

    public void stop() {
        System.clearProperty("clib.dev_domain");
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private synchronized JSONObject answer(String query) throws JSONException {
        mRequests.add(query);
        Map<String, String> q = new HashMap<String, String>();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                q.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        long sn = Long.parseLong(q.get("sn"));
        long from = Long.parseLong(q.get("from"));
        long to = Long.parseLong(q.get("to"));
        JSONObject out = new JSONObject();
        out.put("sn", sn);
        if ("1".equals(q.get("act"))) {
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            for (Record r : mRecords) {
                if (r.sn == sn && r.timeStamp >= from && r.timeStamp <= to) {
                    min = Math.min(min, r.index);
                    max = Math.max(max, r.index);
                }
            }
            boolean found = min <= max;
            out.put("result", found ? 0 : 1);
            out.put("minIndex", found ? min : 0);
            out.put("maxIndex", found ? max : 0);
        } else if ("2".equals(q.get("act"))) {
            JSONArray items = new JSONArray();
            for (Record r : mRecords) {
                if (r.sn == sn && r.index >= from && r.index <= to) {
                    JSONObject it = new JSONObject();
                    it.put("index", r.index);
                    it.put("timeStamp", r.timeStamp);
                    it.put("type", r.type);
                    it.put("value", r.value);
                    items.put(it);
                }
            }
            out.put("result", 0);
            out.put("items", items);
        } else {
            throw new IllegalArgumentException("act must be 1 or 2");
        }
        return out;
    }
}
