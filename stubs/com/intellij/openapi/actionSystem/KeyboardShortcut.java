// Stand-in for the host platform's KeyboardShortcut: a shortcut of one or two keystrokes.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;

/**
 * The stub has no equals, so shortcuts with the same keystrokes are unequal here; the platform's
 * class compares them by keystrokes.
 */
public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke myFirstKeyStroke;
  private final @Nullable KeyStroke mySecondKeyStroke;

  public KeyboardShortcut(@NotNull KeyStroke firstKeyStroke, @Nullable KeyStroke secondKeyStroke) {
    myFirstKeyStroke = firstKeyStroke;
    mySecondKeyStroke = secondKeyStroke;
  }

  public @NotNull KeyStroke getFirstKeyStroke() {
    return myFirstKeyStroke;
  }

  public @Nullable KeyStroke getSecondKeyStroke() {
    return mySecondKeyStroke;
  }

  @Override
  public boolean isKeyboard() {
    return true;
  }

  public static @Nullable KeyboardShortcut fromString(@NotNull String s) {
    KeyStroke keyStroke = KeyStroke.getKeyStroke(s);
    return keyStroke == null ? null : new KeyboardShortcut(keyStroke, null);
  }
}
