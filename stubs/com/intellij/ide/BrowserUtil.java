// Stand-in for the host platform's BrowserUtil: opens a link in the system's web browser, where the desktop offers one.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

public final class BrowserUtil {
  private BrowserUtil() {
  }

  public static void browse(@NotNull String url) {
    if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      return;
    }
    try {
      Desktop.getDesktop().browse(URI.create(url));
    }
    catch (Exception ignored) {
    }
  }

  /** Opens the link, as [browse] does. */
  public static void open(@NotNull String url) {
    browse(url);
  }

  /** Whether the link names its scheme ("https://...", "mailto:..."), so it needs no base to be opened. */
  public static boolean isAbsoluteURL(@NotNull String url) {
    return url.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*");
  }
}
