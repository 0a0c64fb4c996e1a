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
}
