/*
 * Declares an empty module with no members.
 */
package com.dallezo.agentnotifier.app;

public class ApplicationModule {
}
