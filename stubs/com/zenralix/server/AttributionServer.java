// Stand-in for the attribution server (the maker's, not to be had): an HTTP server on loopback
// that answers an AttributeRequest from the ad clicks that a run gives it, matched on any of the
// request's ids, with the request's install time. No match answers empty; a bad body, an error.
package com.zenralix.server;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenralix.attribute.nano.AttributeProto;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AttributionServer {
    private final HttpServer server;
    private final Map<String, byte[]> clicks = new ConcurrentHashMap<>();
    private final List<AttributeProto.AttributeRequest> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Serves the url that attribution is set to, on loopback.
     */
    public AttributionServer(URI url) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
        server.createContext(url.getPath(), this::answer);
        server.start();
    }

    /**
     * An ad click from the device with this id (Android ID, GAID, OAID or IMEI) and the
     * attribution that it leads to.
     */
    public void addClick(String deviceId, AttributeProto.AttributeResponse attribution) {
        clicks.put(deviceId, MessageNano.toByteArray(attribution));
    }

    public List<AttributeProto.AttributeRequest> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            AttributeProto.AttributeRequest request = AttributeProto.AttributeRequest.parseFrom(exchange.getRequestBody().readAllBytes());
            requests.add(request);
            byte[] answer = new byte[0];
            for (String id : new String[]{request.androidId, request.gaid, request.oaid, request.imei}) {
                if (!id.isEmpty() && clicks.containsKey(id)) {
                    AttributeProto.AttributeResponse attribution = AttributeProto.AttributeResponse.parseFrom(clicks.get(id));
                    attribution.installTime = request.firstInstallTime;
                    answer = MessageNano.toByteArray(attribution);
                    break;
                }
            }
            System.out.println("attribution server: ids " + request.androidId + "/" + request.gaid + "/" + request.oaid + "/" + request.imei + (answer.length == 0 ? ", no click" : ", matched"));
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }
}
