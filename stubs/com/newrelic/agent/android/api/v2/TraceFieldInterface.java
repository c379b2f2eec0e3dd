// Stand-in for com.newrelic.agent.android.api.v2.TraceFieldInterface (New Relic agent): marks a class
// that carries a trace field (_nr_trace); nothing traces here.
package com.newrelic.agent.android.api.v2;

public interface TraceFieldInterface {
}
