package com.intellij.httpClient.http.request.run.config;

/**
 * What a run configuration of a .http file runs: every request of the file, or the one named by
 * identifier or index.
 */
public enum HttpRequestRunType {
  ALL_IN_FILE,
  SINGLE_REQUEST
}
