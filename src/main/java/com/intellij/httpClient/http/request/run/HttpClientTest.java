/*
 * A single named test whose run throws HttpClientAssertionException when it fails; unless
 * overridden, the location hint is null.
 */
package com.intellij.httpClient.http.request.run;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpClientTest {
  @NotNull String getName();
  void run() throws HttpClientAssertionException;
  default @Nullable String getLocationHint() { return null; }
}
