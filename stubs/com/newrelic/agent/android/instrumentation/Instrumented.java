// Stand-in for com.newrelic.agent.android.instrumentation.Instrumented (New Relic agent): marks a class
// rewritten by the agent's instrumentation; nothing reads it.
package com.newrelic.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instrumented {
}
