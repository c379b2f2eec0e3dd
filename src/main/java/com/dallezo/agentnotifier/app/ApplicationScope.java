/*
 * Defines a marker annotation kept at run time and placed on ApplicationComponent to tag its
 * scope.
 */
package com.dallezo.agentnotifier.app;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationScope {
}
