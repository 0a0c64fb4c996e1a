package com.intellij.docker.agent;

import org.jetbrains.annotations.Nls;

/**
 * Failure of a Docker agent task whose message can be shown to the user as is.
 */
public class ApiTaskException extends Exception {
  public ApiTaskException(@Nls String message) {
    super(message);
  }

  public ApiTaskException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public ApiTaskException(@Nls String message, Throwable cause) {
    super(message, cause);
  }
}
