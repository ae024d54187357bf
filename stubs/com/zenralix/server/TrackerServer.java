// Stand-in for the tracker's server (the maker's, not to be had): an HTTP server on loopback that
// records and prints each event it is sent.
package com.zenralix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackerServer {
    private final HttpServer server;
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Serves the url that the tracker is set to, on loopback.
     */
    public TrackerServer(URI url) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
        server.createContext(url.getPath(), this::record);
        server.start();
    }

    public List<JSONObject> getEvents() {
        return events;
    }

    public void stop() {
        server.stop(0);
    }

    private void record(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        try {
            events.add(new JSONObject(body));
            System.out.println("tracker server got " + body);
        } catch (JSONException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
