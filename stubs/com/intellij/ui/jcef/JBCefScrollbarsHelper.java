// Stand-in for the host platform's JBCefScrollbarsHelper: the style sheet that gives an embedded browser page the IDE's scrollbars.
package com.intellij.ui.jcef;

import org.jetbrains.annotations.NotNull;

public final class JBCefScrollbarsHelper {
  private JBCefScrollbarsHelper() {
  }

  /** Scrollbar rules for a page, in the colours of the current look and feel. */
  public static @NotNull String buildScrollbarsStyle() {
    java.awt.Color track = javax.swing.UIManager.getColor("ScrollBar.track");
    java.awt.Color thumb = javax.swing.UIManager.getColor("ScrollBar.thumb");
    return "::-webkit-scrollbar { width: 10px; height: 10px; background-color: " + toCss(track, "transparent") + "; }\n" +
           "::-webkit-scrollbar-thumb { border-radius: 5px; background-color: " + toCss(thumb, "rgba(128, 128, 128, 0.5)") + "; }\n";
  }

  private static @NotNull String toCss(java.awt.Color color, @NotNull String fallback) {
    return color == null ? fallback : String.format("rgb(%d, %d, %d)", color.getRed(), color.getGreen(), color.getBlue());
  }
}
