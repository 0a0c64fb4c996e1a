package com.intellij.httpClient.http.request.run;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands the response file of a run to several post-processors, in the order given.
 */
public class HttpRequestCompositePostProcessor implements HttpRequestPostProcessor {
  private final HttpRequestPostProcessor[] myProcessors;

  public HttpRequestCompositePostProcessor(@NotNull HttpRequestPostProcessor @NotNull ... processors) {
    myProcessors = processors;
  }

  @Override
  public void onResponseExecuted(@Nullable HttpRequestResponseFileResult result) {
    for (HttpRequestPostProcessor processor : myProcessors) {
      processor.onResponseExecuted(result);
    }
  }
}
