// Stand-in for the host platform's JBCefApp: the embedded browser engine; none runs here, so it is not supported.
package com.intellij.ui.jcef;

import org.jetbrains.annotations.NotNull;

public final class JBCefApp {
  private static final JBCefApp INSTANCE = new JBCefApp();

  public static @NotNull JBCefApp getInstance() {
    return INSTANCE;
  }

  public static boolean isSupported() {
    return false;
  }

  public @NotNull JBCefClient createClient() {
    return new JBCefClient();
  }
}
