/*
 * Wraps an Apache HttpResponse with a separately supplied body, a map-based property holder, an
 * optional execution time and optional replacement headers. Instances come only from the static
 * factories: one uses an empty body, one builds an error-only response from a status text, and one
 * takes an explicit body. Status line and content type are read from the wrapped response on every
 * call. Headers come from the replacement list once withHeaders has been called.
 */
package com.intellij.httpClient.execution;

import com.intellij.httpClient.execution.common.CommonClientResponseBody;
import com.intellij.httpClient.execution.common.CommonClientResponseProperty;
import com.intellij.httpClient.execution.common.CommonClientResponsePropertyHolder;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RestClientResponseImpl implements RestClientResponse {
  /**
   * Shared zero-length array passed to toArray, which then allocates an array of the list's size.
   */
  private static final Header[] HEADER_EMPTY_ARRAY = new Header[0];
  private final CommonClientResponsePropertyHolder.MapBasedHolder myHolderDelegate;
  private final HttpResponse myResponse;
  private final CommonClientResponseBody myBody;

  /**
   * Volatile, so a time set on one thread is seen by reads on another; null means no time is
   * known, and the footer then leaves the time out.
   */
  private volatile Long myExecutionTime;
  /**
   * Null until withHeaders is called; after that it replaces the wrapped response's headers in
   * getAllHeaders.
   */
  private Header @Nullable [] myHeaders;

  private RestClientResponseImpl(@NotNull HttpResponse response,
                                 @NotNull CommonClientResponseBody body) {
    myHolderDelegate = new CommonClientResponsePropertyHolder.MapBasedHolder();
    myResponse = response;
    myBody = body;
  }

  @Override
  public Long getExecutionTime() {
    return myExecutionTime;
  }

  @Override
  public void setExecutionTime(@Nullable Long executionTime) {
    myExecutionTime = executionTime;
  }

  public static @NotNull RestClientResponse createEmptyResponse(@NotNull HttpResponse response) {
    return new RestClientResponseImpl(response, new CommonClientResponseBody.Empty());
  }

  public static @NotNull RestClientResponse createEmptyResponse(@NotNull String statusText) {
    // The text becomes the reason phrase of a status line whose code is Integer.MAX_VALUE, which
    // getStatusPresentation shows as an error label.
    return createEmptyResponse(new EmptyResponseWithErrorText(statusText));
  }

  public static RestClientResponse createFromBody(@NotNull HttpResponse response,
                                                  @NotNull CommonClientResponseBody body) {
    return new RestClientResponseImpl(response, body);
  }

  private static ContentType getContentType(@NotNull HttpResponse response) {
    // getOrDefault falls back to the library's default text type when the entity or its
    // Content-Type is missing, so the result is never null.
    return ContentType.getOrDefault(response.getEntity());
  }

  @Override
  public @NotNull ContentType getContentType() {
    return getContentType(myResponse);
  }

  @Override
  public @NotNull StatusLine getStatusLine() {
    return myResponse.getStatusLine();
  }

  @Override
  public Header @NotNull [] getAllHeaders() {
    // Replacement headers take priority here, but getContentType still reads the entity and does
    // not use them.
    return this.myHeaders != null ? this.myHeaders : myResponse.getAllHeaders();
  }

  @Override
  public @NotNull CommonClientResponseBody getBody() {
    return myBody;
  }

  @Override
  public @Nullable <T> T get(@NotNull CommonClientResponseProperty<T> property) {
    return myHolderDelegate.get(property);
  }

  @Override
  public <T> void set(@NotNull CommonClientResponseProperty<T> property, T value) {
    myHolderDelegate.set(property, value);
  }

  @Override
  public RestClientResponse withHeaders(@NotNull List<Header> headers) {
    // Copies the list into a new array, so later changes to the list do not reach this response; a
    // second call replaces the first set.
    this.myHeaders = headers.toArray(HEADER_EMPTY_ARRAY);
    return this;
  }

  // Status code Integer.MAX_VALUE marks a response that only carries an error text
  private static class EmptyResponseWithErrorText extends BasicHttpResponse {
    EmptyResponseWithErrorText(String statusText) {
      // Uses HTTP/1.1 as the protocol version and the given text as the reason phrase.
      super(new BasicStatusLine(HttpVersion.HTTP_1_1, Integer.MAX_VALUE, statusText));
    }
  }
}
