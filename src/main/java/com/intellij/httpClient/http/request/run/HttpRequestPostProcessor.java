package com.intellij.httpClient.http.request.run;

import org.jetbrains.annotations.Nullable;

/**
 * Runs after a response arrived, e.g. to write a link to the saved response into the request file.
 */
public interface HttpRequestPostProcessor {
  HttpRequestPostProcessor EMPTY_PROCESSOR = result -> {
  };

  void onResponseExecuted(@Nullable HttpRequestResponseFileResult result);
}
