// Stand-in for JCEF's CefResourceRequestHandler: asked before a request (navigation or sub-resource) is sent; the request may be changed there.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public interface CefResourceRequestHandler {
  /** True cancels the request. */
  boolean onBeforeResourceLoad(CefBrowser browser, CefFrame frame, CefRequest request);
}
