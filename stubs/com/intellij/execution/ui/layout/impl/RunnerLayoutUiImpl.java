// Stand-in for the host platform's RunnerLayoutUiImpl: the tabs of a run window with their saved layout.
package com.intellij.execution.ui.layout.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import org.jetbrains.annotations.NotNull;

public class RunnerLayoutUiImpl extends RunnerLayoutUi {
  private final RunnerLayout myLayout = new RunnerLayout();

  public @NotNull RunnerLayout getLayout() {
    return myLayout;
  }
}
