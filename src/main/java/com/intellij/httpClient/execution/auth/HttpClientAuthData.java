/*
 * Pairs a scope, whose scheme name may be null to match any scheme, with the credentials to send.
 * Both are fixed at construction; the request handler reads them to build an Apache credentials
 * provider.
 */
package com.intellij.httpClient.execution.auth;

import org.jetbrains.annotations.NotNull;

/**
 * Credentials for a request together with the scheme they are meant for.
 */
public final class HttpClientAuthData {
  private final HttpRequestAuthScope myScope;
  private final HttpRequestAuthCredentials myAuthCredentials;

  public HttpClientAuthData(@NotNull HttpRequestAuthScope scope, @NotNull HttpRequestAuthCredentials authCredentials) {
    myScope = scope;
    myAuthCredentials = authCredentials;
  }

  public @NotNull HttpRequestAuthScope getScope() {
    return myScope;
  }

  public @NotNull HttpRequestAuthCredentials getAuthCredentials() {
    return myAuthCredentials;
  }
}
