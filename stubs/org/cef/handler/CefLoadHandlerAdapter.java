// Stand-in for JCEF's CefLoadHandlerAdapter: a load handler that ignores every event.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public abstract class CefLoadHandlerAdapter implements CefLoadHandler {
  @Override
  public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
  }

  @Override
  public void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl) {
  }
}
