package com.intellij.httpClient.execution.auth;

import org.jetbrains.annotations.Nullable;

/**
 * Where credentials apply: the authentication scheme (Basic, Digest, Negotiate...); a null scheme
 * means any.
 */
public final class HttpRequestAuthScope {
  private final @Nullable String mySchemeName;

  public HttpRequestAuthScope(@Nullable String schemeName) {
    mySchemeName = schemeName;
  }

  public @Nullable String getSchemeName() {
    return mySchemeName;
  }
}
