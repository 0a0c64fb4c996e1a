/*
 * A single shared instance ties the request language to a file type named HTTP, with the "http"
 * default extension and its own icon. The private constructor makes INSTANCE the only object, so
 * other code can compare file types against it by identity.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.RestClientIcons;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

/**
 * .http and .rest files: HTTP requests with headers, bodies and handler scripts.
 */
public final class HttpRequestFileType extends LanguageFileType {
  public static final HttpRequestFileType INSTANCE = new HttpRequestFileType();
  public static final String DEFAULT_EXTENSION = "http";

  private HttpRequestFileType() {
    super(HttpRequestLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "HTTP";
  }

  @Override
  public @NotNull String getDescription() {
    return "HTTP Requests";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public @NotNull Icon getIcon() {
    return RestClientIcons.Http_requests_filetype;
  }
}
