/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.dallezo.agentnotifier;

public final class BuildConfig {
  // Field from build type: release
  public static final boolean DEBUG_STATUS = false;
}
