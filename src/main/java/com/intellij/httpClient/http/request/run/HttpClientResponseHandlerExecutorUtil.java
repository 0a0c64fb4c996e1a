/*
 * Decides whether a response body should be treated as JSON, for callers that handle JSON bodies
 * differently.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientResponse;
import com.intellij.httpClient.execution.common.CommonClientBodyFileHint;
import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.execution.impl.HttpRequestHandlerUtil;

import org.jetbrains.annotations.NotNull;

public final class HttpClientResponseHandlerExecutorUtil {
  public static boolean isLikelyJsonMimeType(@NotNull CommonClientResponse response) {
    // HTTP responses are judged by their Content-Type MIME type, and NDJSON also counts. Other
    // responses are judged by the body's file-extension hint, and a body with no hint counts as
    // JSON.
    if (response instanceof RestClientResponse) {
      String mimeType = ((RestClientResponse)response).getContentType().getMimeType();
      return HttpRequestHandlerUtil.isJsonMimeType(mimeType) || "application/x-ndjson".equals(mimeType);
    }
    else {
      CommonClientBodyFileHint hint = response.getBody().getFileHint();
      return hint == null || "json".equals(hint.getFileExtensionHint());
    }
  }
}
