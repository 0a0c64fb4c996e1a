// Stand-in for JCEF's CefLoadHandler: told when a page of the browser ends loading or fails.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLoadHandler {
  /**
   * Why a page failed to load.
   */
  enum ErrorCode {
    ERR_NONE, ERR_FAILED, ERR_ABORTED, ERR_CONNECTION_REFUSED, ERR_NAME_NOT_RESOLVED
  }

  void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);

  /** Told when the browser starts or stops loading. */
  default void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
  }

  void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}
