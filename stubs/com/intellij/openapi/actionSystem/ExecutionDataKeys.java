// Stand-in for the host platform's ExecutionDataKeys: data keys of run-related actions.
package com.intellij.openapi.actionSystem;

import com.intellij.execution.runners.ExecutionEnvironment;

public final class ExecutionDataKeys {
  public static final DataKey<ExecutionEnvironment> EXECUTION_ENVIRONMENT = DataKey.create("executionEnvironment");

  private ExecutionDataKeys() {
  }
}
