// Stand-in for the host platform's MacrosDialog: the "insert macro" list; the stand-in adds no button to the field.
package com.intellij.ide.macro;

import com.intellij.ui.components.fields.ExtendableTextField;
import org.jetbrains.annotations.NotNull;

public final class MacrosDialog {
  private MacrosDialog() {
  }

  public static void addTextFieldExtension(@NotNull ExtendableTextField textField) {
  }
}
