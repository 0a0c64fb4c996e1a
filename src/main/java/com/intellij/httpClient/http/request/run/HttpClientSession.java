/*
 * Builds the view of a response that is handed to the script executor: headers, content type, body
 * and status code, plus a client object built from the project. create picks a builder by response
 * type. HTTP responses supply their real headers, charset and status line. Other responses get no
 * headers, an application/json type with an empty charset, and status 200. Both nested classes can
 * print themselves as text, and header names are looked up without regard to case.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientResponse;
import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.execution.common.CommonClientResponseBody;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ALL")
public class HttpClientSession {
  public final HttpClientExternal client;
  public final HttpResponseHeaders headers;
  public final HttpResponseContentType contentType;
  public final CommonClientResponseBody content;
  public final int statusCode;

  public HttpClientSession(@NotNull HttpClientExternal client,
                           @NotNull HttpResponseHeaders headers,
                           @NotNull HttpResponseContentType contentType,
                           @NotNull CommonClientResponseBody content,
                           int statusCode) {
    this.client = client;
    this.headers = headers;
    this.contentType = contentType;
    this.content = content;
    this.statusCode = statusCode;
  }

  /**
   * Any response that is not a RestClientResponse takes the generic path and gets placeholder
   * headers, type and status.
   */
  public static @NotNull HttpClientSession create(@NotNull Project project, @NotNull CommonClientResponse response) {
    if (response instanceof RestClientResponse) {
      return createFromRestClientResponse(project, (RestClientResponse)response);
    }
    else {
      return createFromCommonClientResponse(project, response);
    }
  }

  private static HttpClientSession createFromRestClientResponse(@NotNull Project project, @NotNull RestClientResponse response) {
    final HttpClientExternal client = new HttpClientExternal(project);
    final HttpResponseHeaders headers = new HttpResponseHeaders(response.getAllHeaders());

    final ContentType contentType = response.getContentType();

    final Charset httpCharset = contentType.getCharset();
    // A Content-Type with no charset gives an empty string. For example, "text/plain;
    // charset=UTF-8" yields mimeType "text/plain" and charset "UTF-8", while "text/plain" alone
    // yields charset "".
    final String charset = httpCharset != null ? httpCharset.name() : "";
    final HttpResponseContentType httpExternalContentType = new HttpResponseContentType(contentType.getMimeType(), charset);
    return new HttpClientSession(client, headers, httpExternalContentType,
                                 response.getBody(), response.getStatusLine().getStatusCode());
  }

  private static HttpClientSession createFromCommonClientResponse(@NotNull Project project, @NotNull CommonClientResponse response) {
    final HttpClientExternal client = new HttpClientExternal(project);
    // An empty header array makes valueOf return null, valuesOf return an empty list and toString
    // return "Empty".
    final HttpResponseHeaders headers = new HttpResponseHeaders(new Header[0]);
    final HttpResponseContentType type = new HttpResponseContentType("application/json", "");
    // non-HTTP responses have no status line, so a fixed status code is used
    return new HttpClientSession(client, headers, type, response.getBody(), 200);
  }

  public static class HttpResponseHeaders {
    private static final String EMPTY_HEADERS = "Empty";
    public Header[] headers;

    public HttpResponseHeaders(Header[] headers) {
      this.headers = headers;
    }

    /**
     * Returns the value of the first header, in array order, whose name matches ignoring case, or
     * null if there is none. With "Set-Cookie: a" followed by "set-cookie: b",
     * valueOf("SET-COOKIE") returns "a".
     */
    public @Nullable String valueOf(@NotNull String headerName) {
      for (final Header header : headers) {
        if (StringUtil.equalsIgnoreCase(header.getName(), headerName)) {
          return header.getValue();
        }
      }
      return null;
    }

    /**
     * Collects every matching value in array order. When nothing matches, this code returns an
     * empty list, not null.
     */
    public @Nullable List<String> valuesOf(@NotNull String headerName) {
      final List<String> result = new ArrayList<>();
      for (final Header header : headers) {
        if (StringUtil.equalsIgnoreCase(header.getName(), headerName)) {
          result.add(header.getValue());
        }
      }
      return result;
    }

    @Override
    public String toString() {
      // With no headers the result is "Empty". Otherwise there is one "Name: value" line per
      // header, joined by newlines with no trailing newline.
      if (headers.length == 0) return EMPTY_HEADERS;
      return Stream.of(headers)
        .map(head -> head.getName() + ": " + head.getValue())
        .collect(Collectors.joining("\n"));
    }
  }

  public static class HttpResponseContentType {
    public String mimeType;
    public String charset;

    public HttpResponseContentType(String mimeType, String charset) {
      this.mimeType = mimeType;
      this.charset = charset;
    }

    @Override
    public String toString() {
      // "; charset=" is always appended, so an empty charset gives "application/json; charset=".
      return mimeType + "; charset=" + charset;
    }
  }
}
