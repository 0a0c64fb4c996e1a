package com.intellij.httpClient.http.request;

import com.intellij.lang.Language;

/**
 * The language of .http request files.
 */
public final class HttpRequestLanguage extends Language {
  public static final HttpRequestLanguage INSTANCE = new HttpRequestLanguage();

  private HttpRequestLanguage() {
    super("HTTP Request");
  }
}
