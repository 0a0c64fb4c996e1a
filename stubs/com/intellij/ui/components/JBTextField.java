// Stand-in for the host platform's JBTextField: a plain Swing text field.
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField implements com.intellij.ui.TextAccessor, com.intellij.util.ui.ComponentWithEmptyText {
  private final com.intellij.util.ui.StatusText myEmptyText = new com.intellij.util.ui.StatusText();

  /** The text shown while the field is empty. */
  public com.intellij.util.ui.@org.jetbrains.annotations.NotNull StatusText getEmptyText() {
    return myEmptyText;
  }

  public JBTextField() {
  }

  public JBTextField(String text) {
    super(text);
  }

  public JBTextField(int columns) {
    super(columns);
  }
}
