// Stand-in for the host platform's Shortcut: one keyboard shortcut.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
  public abstract boolean isKeyboard();
}
