package com.intellij.javascript.nodejs.npm;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.util.NodePackage;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The package of a package manager (npm, yarn, pnpm), which a node run can be started through.
 */
public class NpmNodePackage extends NodePackage {
  public NpmNodePackage(@NotNull String path) {
    super(path);
  }

  public void configureNpmPackage(@NotNull NodeTargetRun targetRun, String @NotNull ... commands) throws ExecutionException {
    configureNpmPackage(targetRun, this, commands);
  }

  /**
   * Makes the run start the package manager's executable with the commands given; the node options
   * that the run adds later follow the first command (e.g. "yarn node &lt;options&gt; script.js").
   */
  public static void configureNpmPackage(@NotNull NodeTargetRun targetRun,
                                         @NotNull NodePackage pkg,
                                         String @NotNull ... commands) throws ExecutionException {
    File binFile = pkg.findBinFile(pkg.getName(), null, targetRun.getInterpreter());
    if (binFile == null) {
      throw new ExecutionException("Cannot find the executable of " + pkg.getName() + " in " + pkg.getSystemDependentPath());
    }
    targetRun.getCommandLineBuilder().setExePath(targetRun.path(binFile.getAbsolutePath()));
    targetRun.getCommandLineBuilder().addParameters(List.of(commands));
  }
}
