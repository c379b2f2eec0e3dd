package com.dallezo.agentnotifier.api;

/**
 * Exception class for Authentication Errors
 */
public class AuthException extends Exception {
}
