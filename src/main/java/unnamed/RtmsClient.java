/*
 * Keeps one WebSocket session to a realtime messaging server: it opens the socket, sends a connect
 * event, and treats the link as connected only when a status event about the configured user comes
 * back. WebSocket listener work and Timer tasks are posted to one Handler, so parsing, state
 * changes and listener calls from those paths run in order on that Handler's looper. An int state
 * field drives the flow: setState notifies the ConnectionStateListener and starts pings on
 * CONNECTED, while losses go through onConnectionLost to an exponential-backoff reconnect. A
 * connectivity receiver forces a disconnect when the network drops and runs a pending reconnect
 * early when it returns. start must run before any send, and dispose tears down the receiver,
 * timers, socket and HTTP client.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.ByteString;

@Instrumented
public class RtmsClient {
    /**
     * Plain Gson, used inside the MessagePayload adapters so they do not recurse into
     * messageGson's own adapter for that class.
     */
    private static final Gson gson = new Gson();
    private static final JsonParser jsonParser = new JsonParser();
    private static RtmsClient instance;
    private static final Gson messageGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            return fieldAttributes.getAnnotation(RawJson.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }).registerTypeAdapter(MessageEvent.MessagePayload.class, new JsonSerializer<MessageEvent.MessagePayload>() {

        @Override
        public JsonElement serialize(MessageEvent.MessagePayload messagePayload, Type typeOfSrc, JsonSerializationContext context) {
            // Writes every field with plain Gson, then replaces whatever that produced for content
            // with the object parsed from the JSONObject's own text; when that text is empty the
            // plain Gson output is kept.
            String temp = gson.toJson(messagePayload);
            JsonObject result = gson.fromJson(temp, JsonObject.class);
            String rawJson = JSONObjectInstrumentation.toString(messagePayload.content);
            if (!TextUtils.isEmpty(rawJson)) result.add("content", gson.fromJson(rawJson, JsonObject.class));

            return result;
        }

    }).registerTypeAdapter(MessageEvent.MessagePayload.class, new JsonDeserializer<MessageEvent.MessagePayload>() {

        @Override
        public MessageEvent.MessagePayload deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Reads the ordinary fields with plain Gson, then rebuilds content as a JSONObject
            // from the text of the incoming content element; a JSONException is only printed,
            // leaving content as plain Gson set it.
            MessageEvent.MessagePayload result = gson.fromJson(json, MessageEvent.MessagePayload.class);
            try {
                result.content = JSONObjectInstrumentation.init(json.getAsJsonObject().get("content").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

    }).create();

    private RtmsClient() {
    }

    /**
     * Lazily creates the single client; the thread that first calls this also decides which looper
     * the Handler field binds to.
     */
    public static RtmsClient getInstance() {
        if (instance == null) {
            synchronized (RtmsClient.class) {
                if (instance == null) {
                    instance = new RtmsClient();
                }
            }
        }
        return instance;
    }

    private ConnectionConfig config;
    private Context context;
    private ConnectionStateListener connectionStateListener;
    /**
     * Bound to the looper of the thread that constructs the instance; socket and timer callbacks
     * post their work here so it runs in order on that one thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private Runnable connectTimeoutCallback;
    private MessageListener messageListener;
    private WebSocket webSocket;
    private OkHttpClient okHttpClient;
    /**
     * One Timer thread runs both reconnect and ping tasks; dispose does not cancel it, so it is
     * reused across start and dispose.
     */
    private Timer timer = new Timer();
    private TimerTask pingTask;
    private Runnable pingTimeoutCallback;
    private TimerTask reconnectTask;
    /**
     * Exponent input for the reconnect backoff; incremented for each scheduled reconnect and reset
     * to 0 when the connection is confirmed.
     */
    private int reconnectAttempts = 0;
    /**
     * Consecutive ping timeouts without a pong; reset by each pong and again on connect.
     */
    private int missedPongs = 0;
    // 마지막 재연결 시도 시점의 네트워크 상태 (-1: 모름, 0: 끊김, 1: 연결됨)
    private int lastNetworkConnected = -1;
    /**
     * Only CONNECTING, CONNECTED, DISCONNECTING and DISCONNECTED reach the listener; RECONNECTING
     * and DISPOSED change the state silently.
     */
    private static final int CONNECTING = 0;
    private static final int CONNECTED = 1;
    private static final int DISCONNECTING = 2;
    private static final int DISCONNECTED = 3;
    private static final int RECONNECTING = 4;
    private static final int DISPOSED = 5;
    /**
     * Starts as DISPOSED, so isDisposed is true until start calls connect.
     */
    private int state = DISPOSED;

    /**
     * When a session already exists it is torn down first: marking DISPOSED makes dispose's own
     * setState a no-op, and dispose unregisters the receiver from the previous start. Then the
     * arguments are stored, the connectivity receiver is registered and the first, non-reconnect
     * attempt begins.
     */
    public void start(Context context, ConnectionConfig config, ConnectionStateListener connectionStateListener) {
        if (!isDisposed()) {
            setState(RtmsClient.DISPOSED);
            dispose();
        }
        this.config = config;
        this.context = context;
        this.connectionStateListener = connectionStateListener;
        IntentFilter connectivityChangeFilter = new IntentFilter();
        connectivityChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        context.registerReceiver(connectivityReceiver, connectivityChangeFilter);
        connect(false);
    }

    //  내가 보낸 메시지의 event id 목록 (되돌아온 메시지는 무시한다)
    private List<String> sentEventIds = new CopyOnWriteArrayList<>();

    /**
     * Opens a new socket asynchronously; OkHttp returns at once and reports progress through
     * webSocketListener. Setting the state first lets the listener callbacks and tryReconnect see
     * an attempt in flight. When called from reconnect the state is already RECONNECTING, so
     * setState ignores it and no listener callback fires.
     */
    private void connect(boolean isReconnecting) {
        // 연결 시작 전에 상태부터 즉시 변경한다.
        setState(isReconnecting ? RECONNECTING : CONNECTING);

        // The client is reused across attempts and rebuilt only after dispose nulls it. Its 5
        // second TCP connect timeout is separate from config.getConnectTimeout, which covers the
        // whole handshake up to the server's status reply.
        if (okHttpClient == null)
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor())
                    .retryOnConnectionFailure(true)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();
        Request request = new Request.Builder().url(config.getUrl()).build();
        WebSocket.Factory webSocketEventFactory = okHttpClient;
        // If the server does not confirm this user within getConnectTimeout milliseconds, the
        // attempt is torn down; handleStatusEvent removes this callback on success.
        connectTimeoutCallback = new Runnable() {
            @Override
            public void run() {
                RtmsLog.logDebug("rtms", Thread.currentThread() + "connectTimeoutCallback: ");
                startDisconnect();
            }
        };
        handler.postDelayed(connectTimeoutCallback, config.getConnectTimeout());
        webSocket = webSocketEventFactory.newWebSocket(request, webSocketListener);
    }

    private WebSocketListener webSocketListener = new WebSocketListener() {

        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            RtmsLog.logDebug("rtms", Thread.currentThread() + "onOpen: " + state);

            // A socket that opens after a timeout or disconnect is ignored rather than sent a
            // connect event.
            if (isDisconnecting() || isDisconnected()) return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Sending the connect event is the second half of connecting; CONNECTED is
                    // only set when the matching status reply arrives.
                    sendConnectRequest();
                }
            });
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            RtmsLog.logDebug("rtms", Thread.currentThread() + "current state: " + state
                    + " onMessage: " + text);

            if (isDisconnecting() || isDisconnected()) return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    JsonObject json = null;
                    String type = null;
                    try {
                        // A frame that is not a JSON object, or that has no type field (get
                        // returns null), ends up in the catch below.
                        json = jsonParser.parse(text).getAsJsonObject();
                        type = json.get("type").getAsString();
                    } catch (Exception e) {
                        // Debug builds rethrow on the handler's thread; release builds log the
                        // text and leave type null, so the frame is dropped.
                        if (BuildConfig.DEBUG) throw e;
                        RtmsLog.logError("rtms", "onMessage: " + text);
                        e.printStackTrace();
                    }

                    if (type != null)
                        switch (type) {
                            case "status":
                                handleStatusEvent(json);
                                break;
                            case "message":
                                handleMessageEvent(json);
                                break;
                            case "pong":
                                onPong();
                                break;
                            default:
                                RtmsLog.logError("rtms", "Event Type not found. Type:" + type);
                                break;
                        }
                }
            });
        }

        // Binary frames are only logged; every handled event arrives as a text JSON frame.
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            RtmsLog.logDebug("rtms", Thread.currentThread() + "onMessage: " + bytes);
        }

        // onClosing and onClosed can both arrive for one socket, so onConnectionLost may run twice
        // for a single loss.
        @Override
        public void onClosing(WebSocket webSocket, int code, final String reason) {
            RtmsLog.logDebug("rtms", Thread.currentThread() + "onClosing: code:" + code + " reason:" +
                    reason);
            // After dispose, close and failure reports are ignored so no reconnect is scheduled.
            if (isDisposed())
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionLost();
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, final String reason) {
            RtmsLog.logError("rtms", "onClosed: code:" + code + " reason:" +
                    reason);
            if (isDisposed())
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionLost();
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            RtmsLog.logError("rtms", "onFailure: ");
            t.printStackTrace();
            if (isDisposed())
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionLost();
                }
            });
        }
    };

    /**
     * 웹소켓 연결 끊긴 후 처리
     * 강제 또는 자동 재연결
     */
    private void onConnectionLost() {
        // In DISCONNECTING, startDisconnect has already cancelled the timers and socket, so only
        // the state change and reconnect scheduling remain. A second call after tryReconnect sees
        // RECONNECTING, so it cancels the pending reconnect task, reports DISCONNECTED again and
        // schedules a fresh task with the next backoff step.
        if (isDisposed())
            return;
        if (state != DISCONNECTING) {
            cancelAllTimers();
            closeWebSocket();
        }
        setState(DISCONNECTED);
        tryReconnect();
    }

    private void sendConnectRequest() {
        // The userId and authKey from config identify this client; a status reply for that same
        // userId is what handleStatusEvent accepts as success.
        ConnectEvent connectEvent = new ConnectEvent(config.getUserId(), config.getAuthKey(), "chat", "connection");
        String json = messageGson.toJson(connectEvent);
        RtmsLog.logDebug("rtms", Thread.currentThread() + "connect: " + json);
        webSocket.send(json);
    }

    private void tryReconnect() {
        RtmsLog.logDebug("rtms", Thread.currentThread() + "tryReconnect : ");
        // A pending attempt must not be scheduled twice; onConnectionLost sets DISCONNECTED first
        // so that its own call passes this check.
        if (state == CONNECTING || state == RECONNECTING) {
            RtmsLog.logDebug("rtms", Thread.currentThread() + "Duplicate CALL tryReconnect " + state);
            return;
        }

        // Runs on the Timer thread and only posts reconnect to the handler, so the connect work
        // runs on the handler's thread.
        reconnectTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("rtms", "reconnectTask: " + System.currentTimeMillis());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reconnect();
                    }
                });
            }
        };

        // The delay is e raised to the attempt count, capped at getMaxReconnectExponent and
        // truncated to whole units: attempts 0, 1, 2 and 3 give 1, 2, 7 and 20 units (e^1 = 2.718
        // truncates to 2, e^3 = 20.09 to 20). With a cap of 2, every later attempt waits 7 units.
        double exp = (reconnectAttempts < config.getMaxReconnectExponent()) ? (double) reconnectAttempts : (double) config.getMaxReconnectExponent();
        long interval = (long) (Math.exp(exp));

        // 네트워크 연결해제 됐다가 연결되었을 때에는 그 즉시 접속 시도한다
        if (lastNetworkConnected == 0 && NetworkUtils.isNetworkConnected(context)) {
            // Immediate here still means one interval unit, not zero delay.
            interval = 1;
        }
        // getReconnectIntervalUnit is the length of one unit in milliseconds; with 1000, the
        // fourth attempt waits 20 s.
        timer.schedule(reconnectTask, interval * config.getReconnectIntervalUnit());

        // Saves the current network state for the next call, so a down-then-up change is detected
        // there.
        lastNetworkConnected = NetworkUtils.isNetworkConnected(context) ? 1 : 0;
        reconnectAttempts++;
        // RECONNECTING has no listener callback; it also makes the check above reject further
        // calls until the attempt ends in CONNECTED or DISCONNECTED.
        setState(RECONNECTING);

    }

    private void reconnect() {
        RtmsLog.logDebug("rtms", Thread.currentThread() + "reconnect: ");
        connect(true);
    }

    /**
     * Sends content to one receiver with no BCC list. The eventId is recorded before sending so
     * that the server's echo of this message is dropped in handleMessageEvent. Success only means
     * OkHttp enqueued the frame while the state was CONNECTED, not that it was delivered; a frame
     * enqueued while still connecting is reported as an error. config and webSocket are first set
     * by start and connect.
     */
    public void sendMessage(String receiverId, JSONObject content, MessageCallback callback) {
        MessageEvent messageEvent = new MessageEvent(config.getUserId(), receiverId, null, content);

        String json = messageGson.toJson(messageEvent);
        sentEventIds.add(messageEvent.eventId);
        RtmsLog.logDebug("rtms", Thread.currentThread() + "message: " + json);
        boolean result = webSocket.send(json);

        if (callback != null)
            if (result && isConnected())
                callback.successCallback(receiverId, content);
            else
                callback.errorCallback(receiverId, content, new NotConnectedException());
    }

    /**
     * Sends a subscribe event for userId on the current socket, whatever the connection state.
     */
    public void subscribe(String userId) {
        SubscribeEvent subscribeEvent = new SubscribeEvent(userId);
        webSocket.send(messageGson.toJson(subscribeEvent));
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Copy-on-write, so listeners can be added while handleStatusEvent iterates.
     */
    private List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();

    public void addStatusListener(StatusListener statusListener) {
        this.statusListeners.add(statusListener);
    }

    /**
     * Only the first payload is checked against the own userId. A match is the reply to this
     * client's connect event: it confirms the connection and is not forwarded. Every other status
     * event goes to all status listeners. A match while already CONNECTED is ignored by setState,
     * so no second ping task starts.
     */
    private void handleStatusEvent(JsonObject json) {
        StatusEvent statusEvent = messageGson.fromJson(json, StatusEvent.class);
        List<StatusEvent.StatusPayload> payloads = statusEvent.payload;

        // An empty payload list is logged and dropped, which also keeps get(0) below in range.
        if (payloads.size() == 0) {
            RtmsLog.logDebug("rtms", Thread.currentThread() + "status event payload count is 0");
            return;
        }

        /**
         * 연결 타임아웃 타이머를 삭제한다
         */
        if (config.getUserId().equals(payloads.get(0).userId)) {
            cancelConnectTimeout();
            setState(CONNECTED);
            return;
        }

        if (statusListeners != null && statusListeners.size() > 0) {
            for (StatusListener statusListener : statusListeners) {
                statusListener.onStatusChanged(payloads);
            }
        }
    }

    /**
     * Messages this client sent come back with the same eventId; each match is removed from
     * sentEventIds and the echo is skipped. Other frames are parsed with messageGson, so content
     * arrives as a JSONObject.
     */
    private void handleMessageEvent(JsonObject json) {
        if (messageListener == null) return;
        String eventId = json.get("eventId").getAsString();

        if (sentEventIds.contains(eventId)) {
            sentEventIds.remove(eventId);
            return;
        }

        MessageEvent messageEvent = messageGson.fromJson(json, MessageEvent.class);
        List<MessageEvent.MessagePayload> payloads = messageEvent.payload;
        this.messageListener.onMessageReceived(payloads);
    }


    /**
     * Any pong clears the miss counter and the pending timeout armed by the latest ping.
     */
    private void onPong() {
        missedPongs = 0;
        this.cancelPongTimeout();
    }

    /**
     * These cancel helpers null their field, so repeated calls from the disconnect paths and
     * cancelAllTimers are no-ops.
     */
    private void cancelPingTask() {
        if (this.pingTask != null) {
            pingTask.cancel();
            pingTask = null;
        }
    }

    private void cancelPongTimeout() {
        if (pingTimeoutCallback != null) {
            handler.removeCallbacks(pingTimeoutCallback);
            pingTimeoutCallback = null;
        }
    }

    private void cancelConnectTimeout() {
        if (connectTimeoutCallback != null) {
            handler.removeCallbacks(connectTimeoutCallback);
            connectTimeoutCallback = null;
        }
    }


    /**
     * The first delivery after this receiver is created is ignored, and the flag is never reset,
     * so registrations by later start calls receive every broadcast.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        boolean firstReceive = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!firstReceive) {
                onNetworkChange(NetworkUtils.isNetworkConnected(context));
            } else {
                firstReceive = false;
            }
        }
    };

    /**
     * Losing the network while CONNECTED tears the socket down at once instead of waiting for ping
     * timeouts. When the network returns and a reconnect is waiting, cancel returns true only if
     * that task has not run yet; it is then run on this thread, where it just posts reconnect,
     * skipping the rest of the backoff. A later change finds the task already cancelled, so it
     * cannot run twice.
     */
    private void onNetworkChange(boolean connected) {
        RtmsLog.logDebug("rtms", Thread.currentThread() + "onNetworkChange: ");

        if (!connected && isConnected()) {
            cancelPingTask();
            startDisconnect();
        } else if (connected && reconnectTask != null && reconnectTask.cancel()) {
            reconnectTask.run();
        }
    }

    /**
     * Repeated states are ignored, so listeners hear each transition once. Entering CONNECTED
     * starts the ping task before onConnected is called.
     */
    private void setState(int state) {
        if (this.state == state) {
            RtmsLog.logDebug("rtms", Thread.currentThread() + "Duplicate State: " + state);
            return;
        } else
            this.state = state;

        RtmsLog.logDebug("rtms", Thread.currentThread() + "State: " + state);
        if (connectionStateListener == null) return;
        switch (state) {
            case CONNECTING:
                connectionStateListener.onConnecting();
                break;
            case CONNECTED:
                startPingTask();
                connectionStateListener.onConnected();
                break;
            case DISCONNECTING:
                connectionStateListener.onDisconnecting();
                break;
            case DISCONNECTED:
                connectionStateListener.onDisconnected();
                break;
            case DISPOSED:
                break;
        }
    }

    /**
     * Each time a ping goes unanswered for getPingTimeout ms, one miss is counted. With
     * getMaxMissedPongs of 2, the third consecutive miss disconnects; a timeout that fires after
     * the state has left CONNECTED disconnects at once.
     */
    private Runnable createPingTimeoutCallback() {
        return new Runnable() {
            @Override
            public void run() {
                RtmsLog.logDebug("rtms", Thread.currentThread() + "pingTimeoutCallback: ");
                missedPongs++;
                if (!isConnected() || (isConnected() && (missedPongs > config.getMaxMissedPongs()))) {
                    forceDisconnect();
                }
            }
        };
    }

    /**
     * Called from setState on CONNECTED; it also resets the backoff and miss counters for the new
     * session.
     */
    private void startPingTask() {
        RtmsLog.logDebug("rtms", Thread.currentThread() + "onConnected: " + System.currentTimeMillis());
        this.reconnectAttempts = 0;
        this.missedPongs = 0;

        // Every getPingInterval ms, first after one interval, posts to the handler: drop the
        // previous ping's timeout, arm a new one, send a ping. A timeout longer than the interval
        // is removed by the next ping before it fires, so misses would not be counted.
        pingTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RtmsLog.logDebug("rtms", Thread.currentThread() + "pingTask: " + System.currentTimeMillis());
                        cancelPongTimeout();
                        pingTimeoutCallback = createPingTimeoutCallback();
                        handler.postDelayed(pingTimeoutCallback, config.getPingTimeout());

                        PingEvent pingEvent = new PingEvent();
                        // PingEvent has no constructor, so type and eventId are set here; its
                        // payload list stays empty and is sent as an empty array.
                        pingEvent.eventId = PingEvent.generateEventId();
                        pingEvent.type = "ping";
                        String ping = messageGson.toJson(pingEvent);
                        RtmsLog.logDebug("rtms", Thread.currentThread() + "Ping " + ping);
                        webSocket.send(ping);
                    }
                });
            }
        };

        timer.scheduleAtFixedRate(pingTask, config.getPingInterval(), config.getPingInterval());
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isDisposed() {
        return state == DISPOSED;
    }

    public boolean isDisconnecting() {
        return state == DISCONNECTING;
    }

    public boolean isDisconnected() {
        return state == DISCONNECTED;
    }

    /**
     * Marks DISCONNECTING before tearing down, so onOpen and onMessage ignore late events and
     * onConnectionLost, if the loss is reported, skips a repeat teardown. No reconnect is
     * scheduled here.
     */
    private void startDisconnect() {
        RtmsLog.logDebug("rtms", "startDisconnect: ");
        setState(DISCONNECTING);
        cancelAllTimers();
        closeWebSocket();
    }

    private void forceDisconnect() {
        cancelPingTask();
        startDisconnect();
    }

    /**
     * cancel drops the socket at once without a close handshake, and cancelAll also stops any
     * other call on this client. The webSocket reference is kept, so later sends go to the
     * cancelled socket and return false.
     */
    private void closeWebSocket() {
        if (webSocket != null)
            webSocket.cancel();
        if (okHttpClient != null)
            okHttpClient.dispatcher().cancelAll();
    }

    /**
     * Cancels all four scheduled items: reconnect task, connect timeout, ping task and pong
     * timeout; purge then removes the cancelled tasks from the Timer's queue.
     */
    private void cancelAllTimers() {
        RtmsLog.logDebug("rtms", Thread.currentThread() + "removeTimerAndTimeoutCallback");

        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }

        cancelConnectTimeout();
        cancelPingTask();
        cancelPongTimeout();
        timer.purge();
    }

    //  소켓 연결 해제 등 모두 종료
    public void dispose() {
        // DISPOSED is set first so socket callbacks arriving during teardown return early and
        // schedule no reconnect. Shutting down the dispatcher's executor and nulling the client
        // makes the next connect build a new one. A prior start is required, since this
        // unregisters the receiver from that start's context.
        setState(DISPOSED);

        context.unregisterReceiver(connectivityReceiver);

        cancelAllTimers();
        closeWebSocket();

        if (okHttpClient != null) {
            okHttpClient.dispatcher().executorService().shutdown();
            okHttpClient = null;
        } else if (BuildConfig.DEBUG)
            RtmsLog.logDebug("rtms", Thread.currentThread() + "dispose() is called while client was null");
    }

}
