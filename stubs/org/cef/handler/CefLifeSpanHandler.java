// Stand-in for JCEF's CefLifeSpanHandler: asked before the browser opens a popup window; true cancels the popup.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLifeSpanHandler {
  boolean onBeforePopup(CefBrowser browser, CefFrame frame, String targetUrl, String targetFrameName);
}
