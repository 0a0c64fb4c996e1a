// Stand-in for the host platform's JBList: a Swing list.
package com.intellij.ui.components;

import org.jetbrains.annotations.NotNull;

import javax.swing.JList;
import java.util.Collection;
import java.util.Vector;

public class JBList<E> extends JList<E> {
  public JBList() {
  }

  public JBList(@NotNull Collection<? extends E> items) {
    super(new Vector<>(items));
  }

  @SafeVarargs
  public JBList(E @NotNull ... items) {
    super(items);
  }

  public JBList(@NotNull javax.swing.ListModel<E> model) {
    super(model);
  }

  /** Copies the selected values, one per line, to the clipboard. */
  protected void doCopyToClipboardAction() {
    StringBuilder text = new StringBuilder();
    for (E value : getSelectedValuesList()) {
      if (text.length() > 0) text.append('\n');
      text.append(value);
    }
    java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(text.toString()), null);
  }
}
