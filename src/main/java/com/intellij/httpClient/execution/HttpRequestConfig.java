package com.intellij.httpClient.execution;

/**
 * Per-request settings written as doc-comment tags ({@code @no-redirect}, {@code @no-log},
 * {@code @no-cookie-jar}); all are on by default.
 */
public class HttpRequestConfig {
  public static final HttpRequestConfig DEFAULT = new HttpRequestConfig(true, true, true);

  public final boolean myFollowRedirects;
  public final boolean myLogResponse;
  public final boolean mySaveCookies;

  public HttpRequestConfig(boolean followRedirects, boolean logResponse, boolean saveCookies) {
    myFollowRedirects = followRedirects;
    myLogResponse = logResponse;
    mySaveCookies = saveCookies;
  }

  public boolean isFollowRedirects() {
    return myFollowRedirects;
  }

  public boolean isLogResponse() {
    return myLogResponse;
  }

  public boolean isSaveCookies() {
    return mySaveCookies;
  }
}
