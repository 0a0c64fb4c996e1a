// Stand-in for the host platform's JBCefBrowser: the embedded browser; no browser engine runs here, so a loaded URL is only kept.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import org.cef.browser.CefBrowser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JBCefBrowser implements Disposable {
  private final JBCefClient myClient = new JBCefClient();
  private final JPanel myComponent = new JPanel();
  private final Map<String, Object> myProperties = new ConcurrentHashMap<>();
  private final java.util.List<String> myHistory = new java.util.concurrent.CopyOnWriteArrayList<>();
  private volatile int myHistoryIndex = -1;
  private final CefBrowser myCefBrowser = new CefBrowser() {
    @Override
    public @Nullable String getURL() {
      return myUrl;
    }

    @Override
    public boolean canGoBack() {
      return myHistoryIndex > 0;
    }

    @Override
    public void goBack() {
      if (canGoBack()) myUrl = myHistory.get(--myHistoryIndex);
    }

    @Override
    public boolean canGoForward() {
      return myHistoryIndex < myHistory.size() - 1;
    }

    @Override
    public void goForward() {
      if (canGoForward()) myUrl = myHistory.get(++myHistoryIndex);
    }

    @Override
    public java.awt.Component getUIComponent() {
      return myComponent;
    }
  };
  private volatile String myUrl;

  public static @NotNull JBCefBrowserBuilder createBuilder() {
    return new JBCefBrowserBuilder();
  }

  public @NotNull JBCefClient getJBCefClient() {
    return myClient;
  }

  public @NotNull CefBrowser getCefBrowser() {
    return myCefBrowser;
  }

  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  public void setProperty(@NotNull String name, @Nullable Object value) {
    if (value == null) myProperties.remove(name);
    else myProperties.put(name, value);
  }

  /** Opens the URL; the pages opened are kept as the browser's history. */
  public void loadURL(@NotNull String url) {
    while (myHistory.size() > myHistoryIndex + 1) myHistory.remove(myHistory.size() - 1);
    myHistory.add(url);
    myHistoryIndex = myHistory.size() - 1;
    myUrl = url;
  }

  /** Shows the HTML; without an engine it is only kept, under a data: URL. */
  public void loadHTML(@NotNull String html) {
    loadURL("data:text/html," + java.net.URLEncoder.encode(html, java.nio.charset.StandardCharsets.UTF_8));
  }

  /** The CSS color pages are shown on; kept for the engine, which is absent here. */
  public void setPageBackgroundColor(@NotNull String color) {
    myProperties.put("pageBackgroundColor", color);
  }

  /** Opens the browser's developer tools; without an engine there are none. */
  public void openDevtools() {
  }

  @Override
  public void dispose() {
  }
}
