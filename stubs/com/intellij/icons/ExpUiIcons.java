// Stand-in for the host platform's ExpUiIcons: blank 16x16 icons of the new UI under the names the code uses (add more names in place).
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class ExpUiIcons {
  private static @NotNull Icon load() {
    return IconLoader.blank(16, 16);
  }

  public static final class Run {
    public static final @NotNull Icon Stop = load();
  }
}
