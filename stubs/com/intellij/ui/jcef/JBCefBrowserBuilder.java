// Stand-in for the host platform's JBCefBrowserBuilder: builds a JBCefBrowser.
package com.intellij.ui.jcef;

import org.jetbrains.annotations.NotNull;

public class JBCefBrowserBuilder {
  public @NotNull JBCefBrowserBuilder setCreateImmediately(boolean createImmediately) {
    return this;
  }

  public @NotNull JBCefBrowser build() {
    return new JBCefBrowser();
  }
}
