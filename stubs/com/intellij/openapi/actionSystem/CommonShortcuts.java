// Stand-in for the host platform's CommonShortcuts: shortcuts shared by many actions.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class CommonShortcuts {
  public static final ShortcutSet CTRL_ENTER = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
  public static final ShortcutSet MOVE_UP = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
  public static final ShortcutSet MOVE_DOWN = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
  public static final ShortcutSet ENTER = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

  private CommonShortcuts() {
  }
}
