package com.intellij.lang.javascript.boilerplate;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.npm.NpmNodePackage;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.SystemInfo;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The package of a project generator: an installed copy found by name, or a command that npx fetches and runs, which
 * the package field shows by its command text ("npx create-react-app").
 */
public class NpxPackageDescriptor extends NodePackageDescriptor {
  private final List<NpxCommand> myNpxCommands;

  public NpxPackageDescriptor(@NotNull List<String> packageNames, @NotNull List<NpxCommand> npxCommands) {
    super(packageNames);
    myNpxCommands = List.copyOf(npxCommands);
  }

  @Override
  public @NotNull NodePackage createPackage(@NotNull String path) {
    for (NpxCommand command : myNpxCommands) {
      if (command.getPresentableText().equals(path.trim())) {
        return new NpxNodePackage(command);
      }
    }
    return super.createPackage(path);
  }

  /**
   * @return the npx package of the command when the interpreter comes with npm (whose exec command npx is), else null
   */
  public static @Nullable NpxNodePackage createIfAvailable(@Nullable NodeJsInterpreter interpreter, @NotNull NpxCommand command) {
    return interpreter != null && findNpmPackage(interpreter) != null ? new NpxNodePackage(command) : null;
  }

  /**
   * npm in the global node_modules beside a local interpreter.
   */
  private static @Nullable NpmNodePackage findNpmPackage(@NotNull NodeJsInterpreter interpreter) {
    NodeJsLocalInterpreter localInterpreter = NodeJsLocalInterpreter.tryCast(interpreter);
    File nodeDir = localInterpreter != null ? new File(localInterpreter.getInterpreterSystemDependentPath()).getParentFile() : null;
    if (nodeDir == null) {
      return null;
    }
    File globalModules = SystemInfo.isWindows ? new File(nodeDir, "node_modules") : new File(nodeDir.getParentFile(), "lib/node_modules");
    NpmNodePackage npm = new NpmNodePackage(new File(globalModules, NpmUtil.NPM_PACKAGE_NAME).getAbsolutePath());
    return npm.findBinFile(NpmUtil.NPM_PACKAGE_NAME, null) != null ? npm : null;
  }

  /**
   * A generator command run through npx: the package that provides it and the command's name.
   */
  public static final class NpxCommand {
    private final @NonNls String myPackageName;
    private final @NonNls String myCommand;

    public NpxCommand(@NotNull @NonNls String packageName, @NotNull @NonNls String command) {
      myPackageName = packageName;
      myCommand = command;
    }

    public @NotNull String getPackageName() {
      return myPackageName;
    }

    public @NotNull String getCommand() {
      return myCommand;
    }

    public @NlsSafe @NotNull String getPresentableText() {
      return myPackageName.equals(myCommand) ? "npx " + myCommand : "npx --package=" + myPackageName + " " + myCommand;
    }
  }

  /**
   * The package an npx command stands for; it runs through npm's exec command, which fetches the package when it is
   * not installed.
   */
  public static final class NpxNodePackage extends NodePackage {
    private final NpxCommand myCommand;

    public NpxNodePackage(@NotNull NpxCommand command) {
      super(command.getPresentableText());
      myCommand = command;
    }

    @Override
    public @NotNull String getName() {
      return myCommand.getPackageName();
    }

    public @NotNull NpmNodePackage getNpxBinaryFilePackageOrThrow(@NotNull NodeJsInterpreter node) throws ExecutionException {
      NpmNodePackage npm = findNpmPackage(node);
      if (npm == null) {
        throw new ExecutionException(JavaScriptBundle.message("npx.npm.not.found.error.text", node.getPresentableName()));
      }
      return npm;
    }

    /**
     * @return the arguments after npm's executable
     */
    public @NotNull List<String> blockingGetArguments(@SuppressWarnings("unused") @NotNull NodeJsInterpreter node) {
      return List.of("exec", "--yes", "--package=" + myCommand.getPackageName(), "--", myCommand.getCommand());
    }

    @Override
    public @Nullable @NlsContexts.DialogMessage String validateAndGetErrorMessage(@NotNull String packageName,
                                                                                 @Nullable Project project,
                                                                                 @Nullable NodeJsInterpreter interpreter) {
      return interpreter != null && findNpmPackage(interpreter) == null
             ? JavaScriptBundle.message("npx.npm.not.found.error.text", interpreter.getPresentableName())
             : null;
    }
  }
}
