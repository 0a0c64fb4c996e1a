// Stand-in for JCEF's CefRequestHandler: asked before the browser navigates; true cancels the navigation.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public interface CefRequestHandler {
  boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture, boolean isRedirect);
}
