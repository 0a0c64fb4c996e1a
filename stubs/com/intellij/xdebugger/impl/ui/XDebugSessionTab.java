// Stand-in for the host debugger framework's XDebugSessionTab: the debugger window of a session and its tabs.
package com.intellij.xdebugger.impl.ui;

import com.intellij.execution.ui.RunnerLayoutUi;
import org.jetbrains.annotations.NotNull;

public class XDebugSessionTab {
  private final RunnerLayoutUi myUi = new RunnerLayoutUi();

  public @NotNull RunnerLayoutUi getUi() {
    return myUi;
  }
}
