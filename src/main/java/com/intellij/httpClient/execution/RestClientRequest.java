/*
 * Holds a request as plain public fields that a builder or a file reader fills in, starting from
 * GET, an empty URL, parameters on and the default config. The body can be text, a joined list of
 * file paths or multipart parts, each form with its own flag beside its data, and the sent headers
 * are stored back after sending.
 */
package com.intellij.httpClient.execution;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.httpClient.execution.auth.HttpClientAuthData;
import com.intellij.httpClient.execution.common.CommonClientRequest;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import org.apache.http.cookie.Cookie;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An HTTP request ready to send: what a request block of a .http file (or an API caller) asked for,
 * with all variables substituted.
 */
public class RestClientRequest implements CommonClientRequest {
  public String httpMethod = "GET";
  public @NotNull String url = "";
  public @Nullable RequestBuilder.HttpProtocol protocol;

  /**
   * Starts true for a new request; a request file naming this option can turn it off.
   */
  public boolean parametersEnabled = true;
  public final List<KeyValuePair> parameters = new ArrayList<>();
  public final List<KeyValuePair> headers = new ArrayList<>();
  /**
   * Cookies sent with the request: those of the cookie jar and those written as Cookie headers.
   */
  public final List<Cookie> biscuits = new ArrayList<>();

  public @Nullable HttpClientAuthData authData;
  private boolean myEmptyCredentials;

  /**
   * The builder sets this flag together with textToSend, but the file reader sets each from its
   * own option, so the two can disagree.
   */
  public boolean haveTextToSend;
  public @Nullable String textToSend;

  public boolean haveFileToSend;
  /**
   * Paths of files sent one after another as the body, joined with {@link File#pathSeparator}.
   */
  public @Nullable String filesToSend;

  public boolean isFileUpload;
  public @Nullable String multipartBoundary;
  public final List<RestClientFormBodyPart> formBodyPart = new ArrayList<>();

  public @NotNull HttpRequestConfig config = HttpRequestConfig.DEFAULT;
  private @Nullable SslConfiguration mySslConfiguration;

  public @Nullable String userDefinedOutputFilePath;
  public boolean isForceOutputFile;

  /**
   * Volatile so a list set after sending is seen by a thread reading it later; it starts empty,
   * never null.
   */
  private volatile @NotNull List<KeyValuePair> myActualSentHeaders = Collections.emptyList();

  @Override
  public @NotNull String getHttpMethod() {
    return httpMethod;
  }

  public @NotNull String getURL() {
    return url;
  }

  @Override
  public @Nullable String getScheme() {
    int separator = url.indexOf("://");
    return separator > 0 ? url.substring(0, separator) : null;
  }

  public boolean isEmptyCredentials() {
    return myEmptyCredentials;
  }

  public void setEmptyCredentials(boolean emptyCredentials) {
    myEmptyCredentials = emptyCredentials;
  }

  public @Nullable SslConfiguration getSslConfiguration() {
    return mySslConfiguration;
  }

  public void setSslConfiguration(@Nullable SslConfiguration sslConfiguration) {
    mySslConfiguration = sslConfiguration;
  }

  public @NotNull List<File> getFiles() {
    if (filesToSend == null || filesToSend.isEmpty()) return Collections.emptyList();
    // Splits on the platform path separator, so on Unix "a.json:b.json" gives two files in that
    // order; a null or empty value gives an empty list.
    return Arrays.stream(filesToSend.split(File.pathSeparator)).map(File::new).toList();
  }

  /**
   * The headers as they went over the wire, known after sending.
   */
  public @NotNull List<KeyValuePair> getActualSentHeaders() {
    return myActualSentHeaders;
  }

  public void setActualSentHeaders(@NotNull List<KeyValuePair> actualSentHeaders) {
    myActualSentHeaders = actualSentHeaders;
  }

  /**
   * The key is fixed but the value can change, and equals and hashCode both use the value, so
   * changing it changes the pair's hash.
   */
  public static final class KeyValuePair {
    private final String myKey;
    private String myValue;

    public KeyValuePair(@NotNull String key, @Nullable String value) {
      myKey = key;
      myValue = value;
    }

    public @NotNull String getKey() {
      return myKey;
    }

    public @Nullable String getValue() {
      return myValue;
    }

    public void setValue(@Nullable String value) {
      myValue = value;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof KeyValuePair pair)) return false;
      // Two null values count as equal.
      return myKey.equals(pair.myKey) && Objects.equals(myValue, pair.myValue);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myKey, myValue);
    }

    @Override
    public String toString() {
      // A null value prints as "null", e.g. "Accept: null".
      return myKey + ": " + myValue;
    }
  }
}
