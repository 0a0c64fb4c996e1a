// Stand-in for the host platform's JBTextField: a plain Swing text field.
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
  public JBTextField() {
  }

  public JBTextField(String text) {
    super(text);
  }
}
