/*
 * Robolectric tests for the RtmsClient singleton from getInstance(), run against an
 * RtmsStandInServer started before each test. start() builds a ConnectionConfig with the given
 * ping settings, starts the client and waits for its first onConnected. StateRecorder counts
 * connection callbacks, and Peer is a second user speaking the JSON event protocol over an OkHttp
 * WebSocket. The tests cover a message exchange, a status subscription, a reconnect after a server
 * restart and a reconnect after missed pongs. tearDown disposes the client unless it is already
 * disposed, closes any Peer and shuts the server down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import rtms.RtmsStandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // nothing in the app starts the client
public class RtmsClientTest {
    private RtmsStandInServer server;
    private Peer peer;
    private final RtmsClient client = RtmsClient.getInstance();
    private final StateRecorder states = new StateRecorder();

    @Before
    public void setUp() throws Exception {
        server = RtmsStandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (!client.isDisposed()) client.dispose();
        if (peer != null) peer.close();
        server.shutdown();
    }

    // The app's client ("agent-1") and another user's client ("traveller-7") exchange a message.
    @Test
    public void clientsExchangeMessageAndSenderDropsItsEcho() throws Exception {
        final List<MessageEvent.MessagePayload> received = new ArrayList<>();
        // Listeners get whole lists of payloads, which are appended as they come.
        client.setMessageListener(payloads -> received.addAll(payloads));
        // Pings every 30 s with a 10 s timeout, long enough that pinging plays no part in this
        // exchange.
        start(30000, 10000, 2);
        peer = new Peer(server.url(), "traveller-7");

        final boolean[] sent = new boolean[1];
        // The test asserts right after this call, so successCallback is expected to run before
        // sendMessage returns.
        client.sendMessage("traveller-7", new JSONObject().put("text", "hello"), new MessageCallback() {
            @Override
            public void successCallback(String receiverId, JSONObject message) {
                sent[0] = true;
            }

            @Override
            public void errorCallback(String receiverId, JSONObject message, NotConnectedException e) {
            }
        });
        assertTrue(sent[0]);
        // next skips events of other types until a "message" arrives, and the first payload entry
        // is read from it.
        JsonObject delivered = peer.next("message").getAsJsonArray("payload").get(0).getAsJsonObject();
        assertEquals("agent-1", delivered.get("fromId").getAsString());
        assertEquals("hello", delivered.getAsJsonObject("content").get("text").getAsString());

        // the reply comes in after the echo of "hello" on the same connection
        peer.send("{\"type\":\"message\",\"eventId\":\"e2\",\"payload\":[{\"fromId\":\"traveller-7\","
                + "\"toId\":\"agent-1\",\"bccIds\":null,\"content\":{\"text\":\"hi\"}}]}");
        waitUntil(() -> !received.isEmpty());
        // Exactly one payload, the peer's reply, so the client's own "hello" never reached its
        // listener.
        assertEquals(1, received.size());
        assertEquals("traveller-7", received.get(0).fromId);
        assertEquals("hi", received.get(0).content.getString("text"));
    }

    @Test
    public void subscriberHearsOtherClientsStatus() throws Exception {
        final List<StatusEvent.StatusPayload> statuses = new ArrayList<>();
        client.addStatusListener(payloads -> statuses.addAll(payloads));
        start(30000, 10000, 2);

        // The subscribed user is not connected yet, so the first status reported is "offline".
        client.subscribe("traveller-7");
        waitUntil(() -> statuses.size() == 1);
        assertEquals("offline", statuses.get(0).value);

        // Connecting a peer as that user brings a second status, "online", with a positive since.
        peer = new Peer(server.url(), "traveller-7");
        waitUntil(() -> statuses.size() == 2);
        assertEquals("traveller-7", statuses.get(1).userId);
        assertEquals("online", statuses.get(1).value);
        assertTrue(statuses.get(1).since > 0);
    }

    @Test
    public void reconnectsWhenServerComesBack() throws Exception {
        start(30000, 10000, 2);
        // The port is kept so the server comes back at the same address the client reconnects to.
        int port = server.getPort();

        server.shutdown();
        waitUntil(() -> states.disconnected == 1);
        assertFalse(client.isConnected());
        sleepIdle(300); // a few reconnect attempts fail while the server is gone

        server = RtmsStandInServer.start(port);
        // A second onConnected shows the client reconnected without being started again.
        waitUntil(() -> states.connected == 2);
        assertTrue(client.isConnected());
    }

    @Test
    public void missedPongsForceReconnect() throws Exception {
        // The server stops answering pings. With pings every 200 ms, a 50 ms timeout and one
        // missed pong allowed, the client passes through onDisconnecting once and then connects
        // again.
        server.setAnswerPings(false);
        start(200, 50, 1);

        waitUntil(() -> states.connected == 2);
        assertEquals(1, states.disconnecting);
    }

    private void start(long pingInterval, long pingTimeout, int maxMissedPongs) throws InterruptedException {
        // Only the ping interval, ping timeout and missed-pong limit vary between tests; the other
        // arguments are the same for every test.
        ConnectionConfig config = new ConnectionConfig(server.url(), "agent-1", "key-1",
                2000, 50, 1, pingInterval, pingTimeout, maxMissedPongs);
        client.start(RuntimeEnvironment.getApplication(), config, states);
        waitUntil(() -> states.connected == 1);
    }

    // Runs the main looper alongside the client's socket and timer threads, for at most 20 s.
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Fails with an assertion once 20 s have passed without the condition holding.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            sleepIdle(10);
        }
    }

    // The looper's clock follows the real one, which the client's Timer and the sockets run on.
    private static void sleepIdle(long millis) throws InterruptedException {
        // Moves the looper forward by the real time elapsed in each 10 ms step, measured with
        // nanoTime, until at least millis have passed in total.
        long start = System.nanoTime(), last = start;
        while (last - start < millis * 1000000) {
            Thread.sleep(10);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }

    private static class StateRecorder implements ConnectionStateListener {
        /**
         * volatile so the polling test thread sees counts written from the client's callback
         * threads.
         */
        volatile int connected, disconnecting, disconnected;

        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnected() {
            connected++;
        }

        @Override
        public void onDisconnecting() {
            disconnecting++;
        }

        @Override
        public void onDisconnected() {
            disconnected++;
        }
    }

    // Another user's client speaking the protocol over a plain WebSocket.
    private static class Peer extends WebSocketListener {
        private final OkHttpClient httpClient = new OkHttpClient();
        private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        private final WebSocket webSocket;

        Peer(String url, String userId) throws InterruptedException {
            webSocket = httpClient.newWebSocket(new Request.Builder().url(url).build(), this);
            // Connects as userId and then waits for a status event naming that user, so the server
            // knows the peer before the constructor returns.
            send("{\"type\":\"connect\",\"eventId\":\"e1\",\"payload\":[{\"userId\":\"" + userId
                    + "\",\"channel\":\"chat\",\"scope\":\"connection\",\"authKey\":\"key-2\"}]}");
            assertEquals(userId, next("status").getAsJsonArray("payload").get(0).getAsJsonObject()
                    .get("userId").getAsString());
        }

        void send(String text) {
            webSocket.send(text);
        }

        /**
         * Each poll waits up to 5 s, and events of other types are discarded. The assertion fails
         * if no event arrives in time.
         */
        JsonObject next(String type) throws InterruptedException {
            JsonObject event;
            do {
                event = received.poll(5, TimeUnit.SECONDS);
                assertNotNull("no " + type + " event", event);
            } while (!type.equals(event.get("type").getAsString()));
            return event;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // OkHttp calls this on its reader thread, and the queue hands each parsed event over
            // to the test thread.
            received.add(JsonParser.parseString(text).getAsJsonObject());
        }

        void close() {
            // Closes with normal-closure code 1000, then shuts down the dispatcher's executor so
            // its threads can end.
            webSocket.close(1000, null);
            httpClient.dispatcher().executorService().shutdown();
        }
    }
}
