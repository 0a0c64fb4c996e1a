// Stand-in for the host platform's RunAnythingAction: the Run Anything popup's data keys.
package com.intellij.ide.actions.runAnything;

import com.intellij.execution.Executor;
import com.intellij.openapi.actionSystem.DataKey;

public final class RunAnythingAction {
  /** The executor the popup runs a command with (the debug executor when run with Shift held). */
  public static final DataKey<Executor> EXECUTOR_KEY = DataKey.create("EXECUTOR_KEY");

  private RunAnythingAction() {
  }
}
