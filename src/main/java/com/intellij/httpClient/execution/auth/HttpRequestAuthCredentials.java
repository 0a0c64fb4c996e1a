/*
 * Models request credentials as a base class whose name and password getters answer null.
 * UsernamePassword overrides both with the non-null values it was built with, and the request
 * handler builds Apache credentials only from that subclass.
 */
package com.intellij.httpClient.execution.auth;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Credentials sent with a request: a user name and password, or none (the OS user's, for Negotiate).
 */
public abstract class HttpRequestAuthCredentials {
  /**
   * A single shared instance; as an anonymous subclass it keeps the base getters, so both name and
   * password are null.
   */
  public static final HttpRequestAuthCredentials Empty = new HttpRequestAuthCredentials() {
  };

  public @Nullable String getName() {
    return null;
  }

  public @Nullable String getPassword() {
    return null;
  }

  public static final class UsernamePassword extends HttpRequestAuthCredentials {
    private final String myUserName;
    private final String myPassword;

    public UsernamePassword(@NotNull String userName, @NotNull String password) {
      myUserName = userName;
      myPassword = password;
    }

    public @NotNull String getUserName() {
      return myUserName;
    }

    @Override
    public @NotNull String getName() {
      return myUserName;
    }

    @Override
    public @NotNull String getPassword() {
      return myPassword;
    }
  }
}
