// Stand-in for JCEF's CefRequestHandler: asked before the browser navigates (true cancels the navigation) and for the handler of each request sent.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public interface CefRequestHandler {
  boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture, boolean isRedirect);

  /** The handler of the request about to be sent; null sends it as it is. */
  CefResourceRequestHandler getResourceRequestHandler(CefBrowser browser, CefFrame frame, CefRequest request, boolean isNavigation,
                                                      boolean isDownload, String requestInitiator, org.cef.misc.BoolRef disableDefaultHandling);
}
