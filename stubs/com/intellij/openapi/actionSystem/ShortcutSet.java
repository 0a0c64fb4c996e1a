// Stand-in for the host platform's ShortcutSet: the keyboard shortcuts of an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface ShortcutSet {
  Shortcut @NotNull [] getShortcuts();

  default boolean hasShortcuts() {
    return getShortcuts().length > 0;
  }
}
