// Stand-in for the firmware download server that a device's release_url names: a small local HTTP
// server on a free loopback port. It serves the files it was given under their URL paths (with
// Content-Length) and answers 404 for others. The app keeps the device's own URL; a run points
// Java's http.proxyHost/http.proxyPort at this server (useAsProxy), so the request arrives here.
package com.ixnezo.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirmwareServer {
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<String> served = new ArrayList<String>();
    private HttpServer server;

    /** Serves data at the path of url (e.g. the path of a device's release_url). */
    public synchronized void put(String url, byte[] data) {
        files.put(java.net.URI.create(url).getPath(), data);
    }

    /** Paths served in full so far. */
    public synchronized List<String> served() {
        return new ArrayList<String>(served);
    }

    /** Starts on a free loopback port and routes plain HTTP of this JVM through it. */
    public synchronized void useAsProxy() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            server.start();
        }
        InetSocketAddress a = server.getAddress();
        System.setProperty("http.proxyHost", a.getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(a.getPort()));
    }

    /** Stops the server and puts direct connections back. */
    public synchronized void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data;
        synchronized (this) {
            data = "GET".equals(ex.getRequestMethod()) ? files.get(path) : null;
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
        synchronized (this) {
            served.add(path);
        }
    }
}
