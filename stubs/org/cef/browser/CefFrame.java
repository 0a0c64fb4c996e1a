// Stand-in for JCEF's CefFrame: a frame of a loaded page.
package org.cef.browser;

public interface CefFrame {
  String getURL();

  boolean isMain();
}
