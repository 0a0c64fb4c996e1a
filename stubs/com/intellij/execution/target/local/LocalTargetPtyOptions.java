// Stand-in for the host platform's LocalTargetPtyOptions: the pseudo-terminal settings of a local process as target settings.
package com.intellij.execution.target.local;

import com.intellij.execution.process.LocalPtyOptions;
import com.intellij.execution.target.PtyOptions;
import org.jetbrains.annotations.NotNull;

public final class LocalTargetPtyOptions implements PtyOptions {
  private final LocalPtyOptions myOptions;

  public LocalTargetPtyOptions(@NotNull LocalPtyOptions options) {
    myOptions = options;
  }

  public @NotNull LocalPtyOptions getOptions() {
    return myOptions;
  }

  public @NotNull LocalPtyOptions getLocalPtyOptions() {
    return myOptions;
  }

  @Override
  public int getInitialColumns() {
    return myOptions.getInitialColumns();
  }

  @Override
  public int getInitialRows() {
    return myOptions.getInitialRows();
  }
}
