// Stand-in for the host platform's JBCefClient: keeps the request and load handlers added for a browser.
package com.intellij.ui.jcef;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JBCefClient {
  private final List<CefRequestHandler> myRequestHandlers = new CopyOnWriteArrayList<>();
  private final List<CefLoadHandler> myLoadHandlers = new CopyOnWriteArrayList<>();

  public @NotNull JBCefClient addRequestHandler(@NotNull CefRequestHandler handler, @NotNull CefBrowser browser) {
    myRequestHandlers.add(handler);
    return this;
  }

  public void removeRequestHandler(@NotNull CefRequestHandler handler, @NotNull CefBrowser browser) {
    myRequestHandlers.remove(handler);
  }

  public @NotNull JBCefClient addLoadHandler(@NotNull CefLoadHandler handler, @NotNull CefBrowser browser) {
    myLoadHandlers.add(handler);
    return this;
  }

  public void removeLoadHandler(@NotNull CefLoadHandler handler, @NotNull CefBrowser browser) {
    myLoadHandlers.remove(handler);
  }
}
