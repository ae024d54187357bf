/*
 * Sends one request per call and blocks until the answer or a timeout, so it belongs off the main
 * thread. The outcome has three shapes: a parsed message, an empty 200 answer, or neither, for a
 * bad status or an unparsable body. Network failures and timeouts surface as IOException.
 */
package com.zenralix.matrix;

import android.content.Context;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a protobuf message over HTTP and reads the answer as a message of the given class.
 */
public final class RpcClient {
    /**
     * isSuccess and isEmpty are never both true. body is non-null only on success, and callers
     * must cast it to the class they asked for.
     */
    public static final class Result {
        private final MessageNano body;
        private final boolean empty;

        private Result(MessageNano body, boolean empty) {
            this.body = body;
            this.empty = empty;
        }

        /**
         * The server answered with a message.
         */
        public boolean isSuccess() {
            return body != null;
        }

        /**
         * The server answered, with nothing to say.
         */
        public boolean isEmpty() {
            return empty;
        }

        public MessageNano getBody() {
            return body;
        }
    }

    /**
     * An error status or a body that is no such message gives a result that is neither success
     * nor empty; an unreachable server throws.
     */
    public static <T extends MessageNano> Result post(Context context, String url, MessageNano request, Class<T> responseClass) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each timeout is 15 s; a timeout is a SocketTimeoutException and is thrown to the
            // caller.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Turning on output makes the request a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-protobuf");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(MessageNano.toByteArray(request));
            }
            // Any other status, such as 204 or 500, ends here without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new Result(null, false);
            }
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                body = in.readAllBytes();
            }
            if (body.length == 0) {
                return new Result(null, true);
            }
            // responseClass needs an accessible no-argument constructor; otherwise the reflection
            // error yields a failure result.
            return new Result(MessageNano.mergeFrom(responseClass.getDeclaredConstructor().newInstance(), body), false);
        } catch (InvalidProtocolBufferNanoException | ReflectiveOperationException e) {
            return new Result(null, false);
        } finally {
            // Runs on every path, including a thrown IOException.
            connection.disconnect();
        }
    }
}
