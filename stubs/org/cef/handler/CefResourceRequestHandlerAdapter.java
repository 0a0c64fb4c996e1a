// Stand-in for JCEF's CefResourceRequestHandlerAdapter: a resource request handler that lets every request go on unchanged.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public abstract class CefResourceRequestHandlerAdapter implements CefResourceRequestHandler {
  @Override
  public boolean onBeforeResourceLoad(CefBrowser browser, CefFrame frame, CefRequest request) {
    return false;
  }
}
