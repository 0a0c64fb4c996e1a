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
  private final CefBrowser myCefBrowser = new CefBrowser() {
    @Override
    public @Nullable String getURL() {
      return myUrl;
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

  public void loadURL(@NotNull String url) {
    myUrl = url;
  }

  @Override
  public void dispose() {
  }
}
