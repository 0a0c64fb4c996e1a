// Stand-in for the host platform's JBCefClient: keeps the request and load handlers added for a browser.
package com.intellij.ui.jcef;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JBCefClient implements com.intellij.openapi.Disposable {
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

  private final List<org.cef.handler.CefLifeSpanHandler> myLifeSpanHandlers = new CopyOnWriteArrayList<>();
  private final java.util.Map<String, Object> myProperties = new java.util.concurrent.ConcurrentHashMap<>();

  public @NotNull JBCefClient addLifeSpanHandler(@NotNull org.cef.handler.CefLifeSpanHandler handler, @NotNull CefBrowser browser) {
    myLifeSpanHandlers.add(handler);
    return this;
  }

  public void removeLifeSpanHandler(@NotNull org.cef.handler.CefLifeSpanHandler handler, @NotNull CefBrowser browser) {
    myLifeSpanHandlers.remove(handler);
  }

  /** Sets a client property (kept; no browser reads it here). */
  public void setProperty(@NotNull String name, @org.jetbrains.annotations.Nullable Object value) {
    if (value == null) myProperties.remove(name);
    else myProperties.put(name, value);
  }

  public @org.jetbrains.annotations.Nullable Object getProperty(@NotNull String name) {
    return myProperties.get(name);
  }

  /** The request handlers added, in order. */
  public @NotNull List<CefRequestHandler> getRequestHandlers() {
    return List.copyOf(myRequestHandlers);
  }

  /** The load handlers added, in order. */
  public @NotNull List<CefLoadHandler> getLoadHandlers() {
    return List.copyOf(myLoadHandlers);
  }

  /** Releases the client: its handlers are dropped. */
  @Override
  public void dispose() {
    myRequestHandlers.clear();
    myLoadHandlers.clear();
    myLifeSpanHandlers.clear();
  }

  /** The life span handlers added, in order. */
  public @NotNull List<org.cef.handler.CefLifeSpanHandler> getLifeSpanHandlers() {
    return List.copyOf(myLifeSpanHandlers);
  }
}
