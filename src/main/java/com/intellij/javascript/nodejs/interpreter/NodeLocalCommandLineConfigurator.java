/*
 * Points command lines at a local Node.js interpreter's executable, for both GeneralCommandLine
 * and JSCommandLineBuilder, and passes file paths through unchanged because the interpreter runs
 * on the same machine.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.lang.javascript.service.protocol.JSCommandLineBuilder;

import org.jetbrains.annotations.NotNull;

public class NodeLocalCommandLineConfigurator extends NodeCommandLineConfigurator {

  @NotNull
  private final NodeJsLocalInterpreter myInterpreter;

  public NodeLocalCommandLineConfigurator(@NotNull NodeJsLocalInterpreter interpreter) {
    myInterpreter = interpreter;
  }

  @Override
  public void configure(@NotNull GeneralCommandLine commandLine) {
    // An executable path already set on the command line is kept; only an unset one is filled with
    // the interpreter's path.
    if (!isExePathSet(commandLine)) {
      commandLine.setExePath(myInterpreter.getInterpreterSystemDependentPath());
    }
  }

  @Override
  public void configure(@NotNull JSCommandLineBuilder commandLine) throws ExecutionException {
    // Unlike the GeneralCommandLine overload, this sets the path with no check for an existing
    // one.
    commandLine.setExePath(myInterpreter.getInterpreterSystemDependentPath());
  }

  @Override
  public String convertLocalPathToRemote(@NotNull String localPath) {
    // A local interpreter sees the same file system, so paths are used as they are.
    return localPath;
  }

  @NotNull
  @Override
  protected NodeJsInterpreter getInterpreter() {
    return myInterpreter;
  }
}
