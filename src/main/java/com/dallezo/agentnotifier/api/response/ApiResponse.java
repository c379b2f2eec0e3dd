/*
 * Holds only the success flag, which stays false when the key is absent.
 */
package com.dallezo.agentnotifier.api.response;

public class ApiResponse {
    public boolean success;
}
