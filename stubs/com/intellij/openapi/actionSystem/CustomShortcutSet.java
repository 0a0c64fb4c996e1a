// Stand-in for the host platform's CustomShortcutSet: a fixed list of shortcuts.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.KeyStroke;

public final class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet(new Shortcut[0]);
  private final Shortcut[] myShortcuts;

  public CustomShortcutSet(Shortcut @NotNull ... shortcuts) {
    myShortcuts = shortcuts;
  }

  public CustomShortcutSet(KeyStroke @NotNull ... keyStrokes) {
    myShortcuts = new Shortcut[keyStrokes.length];
    for (int i = 0; i < keyStrokes.length; i++) myShortcuts[i] = new KeyboardShortcut(keyStrokes[i], null);
  }

  public CustomShortcutSet(int keyCode) {
    this(KeyStroke.getKeyStroke(keyCode, 0));
  }

  public static @NotNull CustomShortcutSet fromString(String @NotNull ... keyboardShortcuts) {
    java.util.List<Shortcut> shortcuts = new java.util.ArrayList<>();
    for (String s : keyboardShortcuts) {
      KeyboardShortcut shortcut = KeyboardShortcut.fromString(s);
      if (shortcut != null) shortcuts.add(shortcut);
    }
    return new CustomShortcutSet(shortcuts.toArray(new Shortcut[0]));
  }

  @Override
  public Shortcut @NotNull [] getShortcuts() {
    // Returns the stored array itself, so changing it changes the set; the platform's class
    // returns a copy.
    return myShortcuts;
  }
}
