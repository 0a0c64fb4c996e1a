// Stand-in for the host platform's DoubleClickListener: reacts to double clicks on a component.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class DoubleClickListener {
  /** True when the click was handled. */
  protected abstract boolean onDoubleClick(@NotNull MouseEvent event);

  public void installOn(@NotNull JComponent component) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && onDoubleClick(e)) e.consume();
      }
    });
  }
}
