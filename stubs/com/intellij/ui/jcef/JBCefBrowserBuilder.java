// Stand-in for the host platform's JBCefBrowserBuilder: builds a JBCefBrowser.
package com.intellij.ui.jcef;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a browser that opens the set URL; unlike the platform's builder, it ignores the given
 * client.
 */
public class JBCefBrowserBuilder {
  private String myUrl;

  public @NotNull JBCefBrowserBuilder setUrl(@NotNull String url) {
    myUrl = url;
    return this;
  }

  public @NotNull JBCefBrowserBuilder setClient(@NotNull JBCefClient client) {
    return this;
  }

  public @NotNull JBCefBrowserBuilder setEnableOpenDevToolsMenuItem(boolean enable) {
    return this;
  }
  public @NotNull JBCefBrowserBuilder setCreateImmediately(boolean createImmediately) {
    return this;
  }

  public @NotNull JBCefBrowser build() {
    JBCefBrowser browser = new JBCefBrowser();
    if (myUrl != null) browser.loadURL(myUrl);
    return browser;
  }
}
