// Stand-in for the host platform's UiUtils: registers keyboard actions on a component.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

/**
 * Binds every given keystroke, while the component has focus, to one action that passes the event
 * to the callback, keyed by the callback's identity hash.
 */
public final class UiUtils {
  private UiUtils() {
  }

  public static void addKeyboardAction(@NotNull JComponent component, KeyStroke @NotNull [] keyStrokes,
                                       @NotNull Consumer<? super ActionEvent> action) {
    String key = "action" + System.identityHashCode(action);
    for (KeyStroke keyStroke : keyStrokes) component.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, key);
    component.getActionMap().put(key, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        action.accept(e);
      }
    });
  }
}
