// Stand-in for the host debugger framework's XDebugTabLayouter: adds a debug process's own tabs to the debugger window.
package com.intellij.xdebugger.ui;

import com.intellij.execution.ui.RunnerLayoutUi;
import org.jetbrains.annotations.NotNull;

public class XDebugTabLayouter {
  public void registerAdditionalContent(@NotNull RunnerLayoutUi ui) {
  }
}
