// Stand-in for JCEF's CefBrowser: a browser instance.
package org.cef.browser;

public interface CefBrowser {
  String getURL();

  boolean canGoBack();

  void goBack();

  boolean canGoForward();

  void goForward();
}
