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

  /** Fixes the width, so the combo box keeps its size as its items change. */
  public void setMinimumAndPreferredWidth(int width) {
    setMinimumSize(new java.awt.Dimension(width, getMinimumSize().height));
    setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
  }

  /** A combo box over the model that is at least {@code width} pixels wide. */
  public ComboBox(ComboBoxModel<E> model, int width) {
    super(model);
    setMinimumSize(new java.awt.Dimension(width, getMinimumSize().height));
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
