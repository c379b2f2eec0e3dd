// Stand-in for the RTMS realtime server that unnamed.RtmsClient talks to: a WebSocket server on 127.0.0.1 (okhttp3 MockWebServer).
package rtms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Events are envelopes {"type", "eventId", "payload":[...]}:
 * connect -> the user's own status (online), also sent to the user's subscribers;
 * ping -> pong; message -> delivered to the connections of payload[0].toId and echoed to the sender;
 * subscribe -> the current status of payload[0].userId, then every change of it.
 * A user whose last connection closes goes offline.
 */
public class RtmsStandInServer {
    private final MockWebServer server = new MockWebServer();
    // userId -> its open connections
    private final Map<String, Set<WebSocket>> connections = new HashMap<>();
    // userId -> connections subscribed to that user's status
    private final Map<String, Set<WebSocket>> subscribers = new HashMap<>();
    // userId -> {"userId", "value", "since"}
    private final Map<String, JsonObject> statuses = new HashMap<>();
    private volatile boolean answerPings = true;

    public static RtmsStandInServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given port (0: any free port), e.g. to come back on the port of a server that was shut down. */
    public static RtmsStandInServer start(int port) throws IOException {
        final RtmsStandInServer standIn = new RtmsStandInServer();
        standIn.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(standIn.new Connection());
            }
        });
        InetAddress address = InetAddress.getByName("127.0.0.1");
        if (port == 0) {
            // MockWebServer reuses the address only for an explicit port: without it a server coming back on
            // the same port fails to bind while the old connections are in TIME_WAIT.
            ServerSocket probe = new ServerSocket(0, 1, address);
            port = probe.getLocalPort();
            probe.close();
        }
        standIn.server.start(address, port);
        return standIn;
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    public int getPort() {
        return server.getPort();
    }

    /** false: pings go unanswered (a server that has stopped responding). */
    public void setAnswerPings(boolean answerPings) {
        this.answerPings = answerPings;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private class Connection extends WebSocketListener {
        private String userId;

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject event = JsonParser.parseString(text).getAsJsonObject();
            JsonArray payload = event.getAsJsonArray("payload");
            switch (event.get("type").getAsString()) {
                case "connect":
                    userId = payloadString(payload, "userId");
                    synchronized (RtmsStandInServer.this) {
                        get(connections, userId).add(webSocket);
                        webSocket.send(statusEvent(changeStatus(userId, "online")));
                    }
                    break;
                case "ping":
                    if (answerPings)
                        webSocket.send(envelope("pong", event.get("eventId").getAsString(), new JsonArray()));
                    break;
                case "message":
                    synchronized (RtmsStandInServer.this) {
                        for (WebSocket receiver : get(connections, payloadString(payload, "toId")))
                            receiver.send(text);
                    }
                    webSocket.send(text);
                    break;
                case "subscribe":
                    String subscribedId = payloadString(payload, "userId");
                    synchronized (RtmsStandInServer.this) {
                        get(subscribers, subscribedId).add(webSocket);
                        JsonObject status = statuses.get(subscribedId);
                        webSocket.send(statusEvent(status != null ? status : status(subscribedId, "offline", 0)));
                    }
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            closed(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            closed(webSocket);
        }

        private void closed(WebSocket webSocket) {
            synchronized (RtmsStandInServer.this) {
                for (Set<WebSocket> sockets : subscribers.values()) sockets.remove(webSocket);
                if (userId == null || !get(connections, userId).remove(webSocket)) return;
                if (get(connections, userId).isEmpty()) changeStatus(userId, "offline");
            }
        }
    }

    // Called holding the lock: records the status and sends it to the user's subscribers.
    private JsonObject changeStatus(String userId, String value) {
        JsonObject status = status(userId, value, System.currentTimeMillis());
        statuses.put(userId, status);
        for (WebSocket subscriber : get(subscribers, userId)) subscriber.send(statusEvent(status));
        return status;
    }

    private static Set<WebSocket> get(Map<String, Set<WebSocket>> map, String userId) {
        Set<WebSocket> sockets = map.get(userId);
        if (sockets == null) map.put(userId, sockets = new HashSet<>());
        return sockets;
    }

    private static String payloadString(JsonArray payload, String name) {
        JsonElement value = payload.get(0).getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject status(String userId, String value, long since) {
        JsonObject status = new JsonObject();
        status.addProperty("userId", userId);
        status.addProperty("value", value);
        status.addProperty("since", since);
        return status;
    }

    private static String statusEvent(JsonObject status) {
        JsonArray payload = new JsonArray();
        payload.add(status);
        return envelope("status", UUID.randomUUID().toString(), payload);
    }

    private static String envelope(String type, String eventId, JsonArray payload) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("eventId", eventId);
        event.add("payload", payload);
        return event.toString();
    }
}
