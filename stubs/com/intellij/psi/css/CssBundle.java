// Stand-in for the CSS plug-in's CssBundle: the texts of the CSS support (messages/CssBundle.properties).
package com.intellij.psi.css;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class CssBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(CssBundle.class, "messages.CssBundle");

  private CssBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
