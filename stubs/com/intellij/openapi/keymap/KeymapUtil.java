// Stand-in for the host platform's KeymapUtil: the shortcuts of an action in the active keymap (the stand-in host binds none) and their text.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.KeyEvent;

public final class KeymapUtil {
  private KeymapUtil() {
  }

  public static @NotNull ShortcutSet getActiveKeymapShortcuts(@Nullable String actionId) {
    return CustomShortcutSet.EMPTY;
  }

  /** The text of the first keyboard shortcut of the set, such as "ctrl ENTER"; empty when it has none. */
  public static @NotNull String getFirstKeyboardShortcutText(@NotNull String actionId) {
    return getFirstKeyboardShortcutText(getActiveKeymapShortcuts(actionId));
  }

  public static @NotNull String getFirstKeyboardShortcutText(@NotNull ShortcutSet set) {
    for (Shortcut shortcut : set.getShortcuts()) {
      if (shortcut instanceof KeyboardShortcut keyboardShortcut) {
        var keyStroke = keyboardShortcut.getFirstKeyStroke();
        String modifiers = KeyEvent.getModifiersExText(keyStroke.getModifiers());
        String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
      }
    }
    return "";
  }
}
