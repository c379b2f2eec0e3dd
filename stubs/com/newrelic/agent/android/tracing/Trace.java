// Stand-in for com.newrelic.agent.android.tracing.Trace (New Relic agent): the type of the _nr_trace
// field; no trace is ever recorded here.
package com.newrelic.agent.android.tracing;

public class Trace {
}
