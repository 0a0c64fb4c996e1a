/*
 * Defines an HTTP response view over Apache HttpCore status lines, headers and content types, and
 * derives default presentation text from them. The structured header has two elements: the status
 * line as plain text, then the header block summarized by the Content-Type header if one is
 * present. The plain header joins those elements with newlines. The footer adds the reason phrase,
 * execution time and body length to the status code. Both property and header setters return the
 * same instance so calls can be chained.
 */
package com.intellij.httpClient.execution;

import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.execution.common.CommonClientResponseProperty;
import com.intellij.httpClient.execution.common.StructuredPresentableClientResponse;
import com.intellij.httpClient.execution.common.StructuredPresentationHeader;
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.StatusLine;
import org.apache.http.entity.ContentType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnstableApiUsage")
public interface RestClientResponse extends CommonClientResponse, StructuredPresentableClientResponse {
  @NotNull
  ContentType getContentType();

  @NotNull
  StatusLine getStatusLine();

  Header @NotNull [] getAllHeaders();

  @Override
  default @NotNull String getStatusPresentation() {
    // Integer.MAX_VALUE is the status code of a response that only carries an error text
    return getStatusLine().getStatusCode() != Integer.MAX_VALUE
           ? Integer.toString(getStatusLine().getStatusCode())
           : HttpClientExecutorBundle.message("rest.client.request.error.status");
  }

  @Override
  default @NotNull String getPresentationHeader() {
    // The result is the status line, a newline, then the header block built by toString(headers).
    return StringUtil.join(getStructuredPresentationHeader().getElements(), StructuredPresentationHeader.Element::getText, "\n");
  }

  @Override
  default @NotNull StructuredPresentationHeader getStructuredPresentationHeader() {
    Header[] headers = getAllHeaders();
    // Names match case-insensitively and the first match wins; null means the response has no
    // Content-Type header.
    Header header = ContainerUtil.find(headers, it -> "Content-Type".equalsIgnoreCase(it.getName()));
    String summary = header != null ? HttpClientExecutorBundle.message("http.response.headers.with.content.type.summary", header.toString())
                                    : HttpClientExecutorBundle.message("http.response.headers.without.content.type.summary");
    return new StructuredPresentationHeader(List.of(
      new StructuredPresentationHeader.Element.JustText(getStatusLine().toString()),
      new StructuredPresentationHeader.Element.Summarized(toString(headers), summary)
    ));
  }

  /**
   * Each header is followed by a newline, so the text ends with one, and an empty array yields an
   * empty string.
   */
  private static @NotNull String toString(Header @NotNull [] headers) {
    final StringBuilder builder = new StringBuilder();

    for (Header header : headers) {
      builder.append(header.toString()).append("\n");
    }

    return builder.toString();
  }

  @Override
  default @NotNull String getPresentationFooter() {
    String statusText = getStatusText(getStatusLine(), getExecutionTime());
    int length = getBody().getLength();
    // A negative length or Integer.MAX_VALUE omits the size; a length of 2048 appends "; Content
    // length: 2048 bytes (" plus formatFileSize(2048) and ")".
    if (length >= 0 && length != Integer.MAX_VALUE) {
      statusText += "; Content length: " + length + " bytes (" + StringUtil.formatFileSize(length) + ")";
    }
    return statusText;
  }

  @Nullable
  @Override
  default FileType suggestFileTypeForPresentation() {
    HttpRequestExecutionHelperService helperService = HttpRequestExecutionHelperService.getInstance();
    // Yields null when no helper service is available; otherwise the content type's MIME type
    // picks the file type.
    return helperService != null ? helperService.suggestFileType(getContentType().getMimeType()) : null;
  }

  /**
   * Code 200, reason "OK" and time 15 give "Response code: 200 (OK); Time: 15ms (" plus
   * formatDuration(15) and ")"; a null or empty reason and a null time are left out.
   */
  private static @NotNull String getStatusText(@NotNull StatusLine statusLine, @Nullable Long executionTime) {
    String s = "Response code: " + statusLine.getStatusCode();
    String reasonPhrase = statusLine.getReasonPhrase();
    if (reasonPhrase != null && !reasonPhrase.isEmpty()) {
      s += " (" + reasonPhrase + ")";
    }
    if (executionTime != null) {
      s += "; Time: " + executionTime + "ms (" + StringUtil.formatDuration(executionTime) + ")";
    }
    return s;
  }

  /**
   * Stores the value in this response's property holder and returns this same object.
   */
  default <T> @NotNull RestClientResponse withAdditionalProperty(@NotNull CommonClientResponseProperty<T> property, T value) {
    set(property, value);
    return this;
  }

  /**
   * This default ignores the list and returns this unchanged; RestClientResponseImpl overrides it
   * to replace the headers.
   */
  default RestClientResponse withHeaders(@NotNull List<Header> headers) {
    return this;
  }
}
