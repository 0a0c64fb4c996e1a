/*
 * Validates npm run settings before a run by throwing a RuntimeConfigurationError at the first
 * check that fails. The checks run in order: an empty path, no file at the path, a run command
 * without scripts, and last the resolved Node interpreter.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.openapi.project.Project;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The checks an npm run configuration passes before it runs.
 */
public final class NpmRunConfigurationUtil {
  private NpmRunConfigurationUtil() {
  }

  /**
   * Fails on a missing package.json, a run command without scripts or an unusable Node interpreter.
   */
  public static void check(@NotNull Project project, @NotNull NpmRunSettings runSettings) throws RuntimeConfigurationException {
    String packageJsonPath = runSettings.getPackageJsonSystemDependentPath();
    if (packageJsonPath.isEmpty()) {
      throw new RuntimeConfigurationError("Unspecified package.json file");
    }
    // isFile is false for a directory as well as for a missing path.
    if (!new File(packageJsonPath).isFile()) {
      throw new RuntimeConfigurationError("No package.json file found at " + packageJsonPath);
    }
    // The install command runs without scripts, so only RUN_SCRIPT needs names.
    if (runSettings.getCommand() == NpmCommand.RUN_SCRIPT && runSettings.getScriptNames().isEmpty()) {
      throw new RuntimeConfigurationError("Unspecified scripts");
    }
    NodeInterpreterUtil.checkForRunConfiguration(runSettings.getInterpreterRef().resolve(project));
  }
}
