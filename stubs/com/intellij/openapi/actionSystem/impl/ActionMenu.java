// Stand-in for the host platform's ActionMenu: the key that shows a popup group in a menu as a plain item, with no submenu.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.util.Key;

public final class ActionMenu {
  public static final Key<Boolean> SUPPRESS_SUBMENU = Key.create("SUPPRESS_SUBMENU");

  private ActionMenu() {
  }
}
