// Stand-in for the host platform's JBCefBrowser: the embedded browser; no browser engine runs here, so an http(s) page is only fetched (handlers told, redirects followed), never drawn.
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
    if (url.startsWith("http://") || url.startsWith("https://")) {
      Thread thread = new Thread(() -> navigate(url, false), "JBCefBrowser page loading");
      thread.setDaemon(true);
      thread.start();
    }
  }

  /**
   * Loads a page as the engine would, without drawing it: the request handlers are asked first (true cancels), then
   * the handlers of the request sent (which may change it),
   * a redirect is followed as a new navigation, and the load handlers hear the final status or the failure.
   */
  private void navigate(@NotNull String url, boolean redirect) {
    org.cef.network.CefRequest request = new org.cef.network.CefRequest() {
      @Override
      public String getURL() {
        return url;
      }

      @Override
      public TransitionType getTransitionType() {
        return redirect ? TransitionType.TT_SERVER_REDIRECT : TransitionType.TT_EXPLICIT;
      }
    };
    org.cef.browser.CefFrame frame = myCefBrowser.getMainFrame();
    for (org.cef.handler.CefRequestHandler handler : myClient.getRequestHandlers()) {
      if (handler.onBeforeBrowse(myCefBrowser, frame, request, false, redirect)) return;
    }
    // The request sent may be changed by the resource request handlers (its URL and headers), unlike the navigation's.
    Map<String, String> headers = new java.util.LinkedHashMap<>();
    String[] target = {url};
    org.cef.network.CefRequest sent = new org.cef.network.CefRequest() {
      @Override
      public String getURL() {
        return target[0];
      }

      @Override
      public TransitionType getTransitionType() {
        return request.getTransitionType();
      }

      @Override
      public void getHeaderMap(Map<String, String> headerMap) {
        headerMap.putAll(headers);
      }

      @Override
      public void setURL(String newUrl) {
        target[0] = newUrl;
      }

      @Override
      public void setHeaderByName(String name, String value, boolean overwrite) {
        if (overwrite || !headers.containsKey(name)) headers.put(name, value);
      }
    };
    for (org.cef.handler.CefRequestHandler handler : myClient.getRequestHandlers()) {
      org.cef.handler.CefResourceRequestHandler resourceHandler =
        handler.getResourceRequestHandler(myCefBrowser, frame, sent, true, false, null, new org.cef.misc.BoolRef());
      if (resourceHandler != null && resourceHandler.onBeforeResourceLoad(myCefBrowser, frame, sent)) return;
    }
    try {
      java.net.HttpURLConnection connection = (java.net.HttpURLConnection)new java.net.URL(target[0]).openConnection();
      headers.forEach(connection::setRequestProperty);
      connection.setInstanceFollowRedirects(false);
      int status = connection.getResponseCode();
      String location = connection.getHeaderField("Location");
      connection.disconnect();
      if (status / 100 == 3 && location != null) {
        navigate(new java.net.URL(new java.net.URL(target[0]), location).toString(), true);
        return;
      }
      for (org.cef.handler.CefLoadHandler handler : myClient.getLoadHandlers()) handler.onLoadEnd(myCefBrowser, frame, status);
    }
    catch (java.io.IOException e) {
      for (org.cef.handler.CefLoadHandler handler : myClient.getLoadHandlers()) {
        handler.onLoadError(myCefBrowser, frame, org.cef.handler.CefLoadHandler.ErrorCode.ERR_FAILED, e.getMessage(), url);
      }
    }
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
