package com.intellij.httpClient.http.request.run.config;

/**
 * Thrown when the request an execution config points to no longer exists.
 */
public class InvalidConfigException extends RuntimeException {
  public InvalidConfigException(String message) {
    super(message);
  }
}
