/*
 * Immutable connection settings for a client: endpoint URL, user id and key, plus timing limits
 * for connecting, reconnect interval unit and exponent cap, and ping/pong liveness, all times in
 * milliseconds. The three-argument constructor fills in defaults, and the full constructor stores
 * what it is given.
 */
package unnamed;

/**
 * RtmsClient 접속 설정 (시간 값은 모두 ms)
 */
public class ConnectionConfig {
    private final String url;
    private final String userId;
    private final String authKey;
    private final long connectTimeout;
    private final long reconnectIntervalUnit;
    private final int maxReconnectExponent;
    private final long pingInterval;
    // pingInterval 보다 짧아야 한다 (다음 ping 이 이전 pong 타임아웃을 취소한다)
    private final long pingTimeout;
    private final int maxMissedPongs;

    public ConnectionConfig(String url, String userId, String authKey) {
        // Defaults: 10 s connect timeout, 1 s reconnect unit, exponent cap 5, ping every 30 s, 10
        // s pong timeout (under the 30 s interval), 2 missed pongs.
        this(url, userId, authKey, 10000, 1000, 5, 30000, 10000, 2);
    }

    public ConnectionConfig(String url, String userId, String authKey, long connectTimeout,
                            long reconnectIntervalUnit, int maxReconnectExponent,
                            long pingInterval, long pingTimeout, int maxMissedPongs) {
        // No argument is checked: nulls, zero or negative times, and a ping timeout not shorter
        // than the interval are all kept as given.
        this.url = url;
        this.userId = userId;
        this.authKey = authKey;
        this.connectTimeout = connectTimeout;
        this.reconnectIntervalUnit = reconnectIntervalUnit;
        this.maxReconnectExponent = maxReconnectExponent;
        this.pingInterval = pingInterval;
        this.pingTimeout = pingTimeout;
        this.maxMissedPongs = maxMissedPongs;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReconnectIntervalUnit() {
        return reconnectIntervalUnit;
    }

    public int getMaxReconnectExponent() {
        return maxReconnectExponent;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    public long getPingTimeout() {
        return pingTimeout;
    }

    public int getMaxMissedPongs() {
        return maxMissedPongs;
    }
}
