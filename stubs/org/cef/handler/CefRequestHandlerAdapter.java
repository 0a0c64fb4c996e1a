// Stand-in for JCEF's CefRequestHandlerAdapter: a request handler that lets every navigation go on.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public abstract class CefRequestHandlerAdapter implements CefRequestHandler {
  @Override
  public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture, boolean isRedirect) {
    return false;
  }

  @Override
  public CefResourceRequestHandler getResourceRequestHandler(CefBrowser browser, CefFrame frame, CefRequest request, boolean isNavigation,
                                                             boolean isDownload, String requestInitiator, org.cef.misc.BoolRef disableDefaultHandling) {
    return null;
  }
}
