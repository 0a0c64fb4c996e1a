package com.intellij.httpClient.http.request.run.test;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Location hints of handler-script tests: {@code http-client-test://<file url>:<line>}, read back by
 * {@link #getFileUrl} and {@link #getLine} to navigate from a test to its script line.
 */
public final class HttpClientTestLocations {
  public static final String PROTOCOL = "http-client-test";

  private HttpClientTestLocations() {
  }

  public static @NotNull String getTestLocationHint(@NotNull String fileUrl, int line) {
    return PROTOCOL + "://" + fileUrl + ":" + line;
  }

  /** The file url of a hint's path part (after {@code http-client-test://}), or null if it has no line. */
  public static @Nullable String getFileUrl(@NotNull String path) {
    int separator = path.lastIndexOf(':');
    return separator > 0 ? path.substring(0, separator) : null;
  }

  /** The line of a hint's path part, or -1 if it has none. */
  public static int getLine(@NotNull String path) {
    int separator = path.lastIndexOf(':');
    if (separator < 0) return -1;
    try {
      return Integer.parseInt(path.substring(separator + 1));
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }
}
