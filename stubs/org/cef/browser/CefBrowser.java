// Stand-in for JCEF's CefBrowser: a browser instance.
package org.cef.browser;

public interface CefBrowser {
  String getURL();

  boolean canGoBack();

  void goBack();

  boolean canGoForward();

  void goForward();

  /** The page's main frame. */
  default CefFrame getMainFrame() {
    CefBrowser browser = this;
    return new CefFrame() {
      @Override
      public String getURL() {
        return browser.getURL();
      }

      @Override
      public boolean isMain() {
        return true;
      }
    };
  }

  /** Runs the script in the page; without a browser engine nothing runs. */
  default void executeJavaScript(String code, String url, int line) {
  }

  /** The component the page is drawn on. */
  java.awt.Component getUIComponent();
}
