/*
 * Starts a request run through onGoButtonClick, which gets the request info, a flag for showing
 * the result in a tab, a response listener and any extra processors; the obsolete defaults accept
 * every URL.
 */
package com.intellij.httpClient.execution;

import com.intellij.httpClient.http.request.run.HttpRunRequestInfo;

import org.jetbrains.annotations.ApiStatus;

public interface RestClientController {
  void onGoButtonClick(HttpRunRequestInfo runRequestInfo,
                       boolean showInTabFromRestClient,
                       RestClientResponseListener responseListener,
                       RestClientRequestProcessor... customProcessors);


  @ApiStatus.Obsolete
  default boolean isValidURL(String url) {
    return true;
  }

  /**
   * Opens a response in browser. Does nothing by default.
   */
  @ApiStatus.Obsolete
  default void openResponseInBrowser(String responseFilePath) {
  }
}
