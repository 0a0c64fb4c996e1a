package com.intellij.httpClient.converters;

import com.intellij.httpClient.execution.HttpRequestConfig;
import com.intellij.httpClient.execution.auth.HttpClientAuthData;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.util.ThrowableConsumer;

import java.io.File;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the parts of a request read from a .http file (URL, method, headers, body, settings) and
 * builds a target form of it: a request to send, a cURL line, or just the pieces a caller wants.
 * Every part but {@link #build()} is optional, so a builder that only needs the URL or the body
 * overrides just those.
 */
public interface RequestBuilder<T, R extends RequestBuilder.RequestFormBodyPart> {

  enum HttpProtocol { HTTP_10, HTTP_11, HTTP_2 }

  interface QueryBuilder {
    void addQueryParameter(@NotNull String name, @NotNull String value);
  }

  interface RequestFormBodyPart {
    @NotNull RequestFormBodyPart addHeader(@NotNull String name, @Nullable String value);
  }

  interface MultipartBodyBuilder<R extends RequestFormBodyPart> {
    @NotNull R createPartForFile(@NotNull String name, @NotNull String fileName, @NotNull File file, @NotNull ContentTypeInfo contentType);

    @NotNull R createPartForString(@NotNull String name, @NotNull String text, @NotNull ContentTypeInfo contentType);

    void addFormBodyPart(@NotNull RequestFormBodyPart part);
  }

  /**
   * The content type of a multipart part as written: its Content-Type header (may be absent), the
   * mime type guessed from the part itself, and its Accept-Charset header.
   */
  record ContentTypeInfo(@Nullable String contentTypeHeader, @Nullable String fallbackMimeType, @Nullable String acceptCharsetHeader) {
    public @NotNull String contentTypeHeaderNotNull() {
      return contentTypeHeader != null ? contentTypeHeader : "";
    }

    /**
     * Parts that name no charset are sent in UTF-8.
     */
    public @NotNull String acceptCharsetHeaderNotNull() {
      return acceptCharsetHeader != null && !acceptCharsetHeader.isBlank() ? acceptCharsetHeader : "UTF-8";
    }
  }

  default void withUrl(@NotNull String url) {
  }

  default void withMethod(@NotNull String method) {
  }

  default void withProtocol(@NotNull HttpProtocol protocol) {
  }

  default <E extends Throwable> void withQueryParameters(@NotNull ThrowableConsumer<QueryBuilder, E> queryInitializer) throws E {
  }

  default void withAuthData(@NotNull HttpClientAuthData data) {
  }

  /**
   * @param optionProvider gives the value of a header option (e.g. {@code boundary}) by name, or null
   */
  default void withHeader(@NotNull String name, @NotNull String value, @NotNull Function<String, String> optionProvider) {
  }

  default void withHeader(@NotNull String name, @NotNull String value) {
    withHeader(name, value, option -> null);
  }

  default void withFileToSend(@NotNull File file) {
  }

  default void withTextToSend(@NotNull String text) {
  }

  default <E extends Throwable> void withMultipartBody(@Nullable String multipartBoundary,
                                                       @NotNull ThrowableConsumer<? super MultipartBodyBuilder<R>, E> multipartInitializer)
    throws E {
  }

  default void withConfig(@NotNull HttpRequestConfig config) {
  }

  /**
   * Authenticate with the credentials of the OS user (Negotiate with no name and password).
   */
  default void withEmptyCredentials() {
  }

  default void withSslConfiguration(@Nullable SslConfiguration sslConfiguration) {
  }

  default void withUserDefinedOutputFilePath(@NotNull String filePath, boolean isForce) {
  }

  T build();
}
