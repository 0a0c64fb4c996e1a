// Stand-in for the host platform's ConsoleRootType: the kind of a console's input history (its id).
package com.intellij.execution.console;

import org.jetbrains.annotations.NotNull;

public abstract class ConsoleRootType {
  private final String myConsoleTypeId;

  protected ConsoleRootType(@NotNull String consoleTypeId) {
    myConsoleTypeId = consoleTypeId;
  }

}
