// Stand-in for the host platform's CommonProgramParametersPanel: adds the "insert macro" button to a field (the stand-in has no macro dialog).
package com.intellij.execution.ui;

import com.intellij.ui.components.fields.ExtendableTextField;
import org.jetbrains.annotations.NotNull;

public final class CommonProgramParametersPanel {
  private CommonProgramParametersPanel() {
  }

  public static void addMacroSupport(@NotNull ExtendableTextField textField) {
  }
}
