// Stand-in for the host platform's ExtendableTextField: a text field that can carry icons inside it (plain Swing: a text field).
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

public class ExtendableTextField extends JBTextField {
  public ExtendableTextField() {
  }

  /** The icons shown inside the field (none: the stand-in adds none). */
  public java.util.@org.jetbrains.annotations.NotNull List<ExtendableTextComponent.Extension> getExtensions() {
    return java.util.Collections.emptyList();
  }
}
