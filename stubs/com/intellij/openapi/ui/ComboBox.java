// Stand-in for the host platform's ComboBox: a plain Swing combo box.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
  }

  public ComboBox(ComboBoxModel<E> model) {
    super(model);
  }

  public ComboBox(E[] items) {
    super(items);
  }

  /** The selected item. */
  @SuppressWarnings("unchecked")
  public E getItem() {
    return (E)getSelectedItem();
  }
}
