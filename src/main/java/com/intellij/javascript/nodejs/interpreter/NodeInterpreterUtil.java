/*
 * Validates Node.js interpreters and adapts paths and options to where an interpreter runs. Each
 * validation path funnels into the private two-argument validator: a null interpreter yields the
 * "unspecified" message, otherwise the interpreter's own validate result is used, and callers turn
 * a non-null message into a RuntimeConfigurationError or an InvalidNodeInterpreter. The path
 * helpers only rewrite paths for WSL interpreters or for a Unix target run from a Windows host,
 * and return the input unchanged otherwise.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Platform;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeInterpreterUtil {
  private NodeInterpreterUtil() {
  }

  @Contract("null -> !null")
  public static @InspectionMessage String validateAndGetErrorMessage(@Nullable NodeJsInterpreter interpreter) {
    return validateAndGetErrorMessage(interpreter, null);
  }

  /**
   * A null result means the interpreter is valid; the contract promises a non-null message
   * whenever the interpreter is null.
   */
  @Contract("null,_ -> !null")
  private static @InspectionMessage String validateAndGetErrorMessage(@Nullable NodeJsInterpreter interpreter,
                                                                      @Nullable Project project) {
    if (interpreter == null) {
      return JavaScriptBundle.message("node.interpreter.unspecified.error.text");
    }
    return interpreter.validate(project);
  }

  public static void checkForRunConfiguration(@Nullable NodeJsInterpreter interpreter) throws RuntimeConfigurationError {
    checkForRunConfiguration(interpreter, null);
  }

  /**
   * The project may be null, in which case validate is called without one.
   */
  public static void checkForRunConfiguration(@Nullable NodeJsInterpreter interpreter,
                                              @Nullable Project project) throws RuntimeConfigurationError {
    String errorMessage = validateAndGetErrorMessage(interpreter, project);
    if (errorMessage != null) {
      throw new RuntimeConfigurationError(errorMessage);
    }
  }

  @Deprecated
  public static @NotNull String convertLocalPathToRemote(@NotNull String path, @Nullable NodeJsInterpreter interpreter) {
    // Conversion tries three steps in order: the distribution's own WSL path, then conversion of a
    // UNC path into the distribution, then plain slash normalization; the first non-null result
    // wins.
    if (interpreter instanceof WslNodeInterpreter) {
      final WSLDistribution distribution = ((WslNodeInterpreter)interpreter).getDistribution();
      final String wslPath = distribution.getWslPath(path);
      if (wslPath != null) {
        return wslPath;
      }
      final String uncPathToWsl = WslCommandLineConfigurator.convertUncPathToWsl(path, distribution);
      if (uncPathToWsl != null) {
        return uncPathToWsl;
      }
      // A path starting with two backslashes that neither converter handled is returned untouched;
      // any other path only has its separators flipped, so a\b becomes a/b.
      if (!path.startsWith("\\\\")) {
        return FileUtil.toSystemIndependentName(path);
      }
    }
    return path;
  }

  @Deprecated(forRemoval = true)
  public static @NotNull String convertRemotePathToLocal(@NotNull String path, @Nullable NodeJsInterpreter interpreter) {
    // Only WSL interpreters are translated, through the distribution's Windows path mapping; every
    // other interpreter gets the path back as given.
    if (interpreter instanceof WslNodeInterpreter) {
      final WSLDistribution distribution = ((WslNodeInterpreter)interpreter).getDistribution();
      return distribution.getWindowsPath(path);
    }
    return path;
  }

  /**
   * Validation here runs without a project, and on success the same instance is returned, so the
   * NotNull result relies on null having already failed validation.
   */
  public static @NotNull NodeJsInterpreter getValidInterpreterOrThrow(@Nullable NodeJsInterpreter interpreter) throws ExecutionException {
    String error = validateAndGetErrorMessage(interpreter);
    if (error != null) {
      throw new InvalidNodeInterpreter(error);
    }
    return interpreter;
  }

  public static @NotNull String toRemoteName(@NotNull String path, @NotNull NodeTargetRun targetRun) {
    Platform target = targetRun.getRequest().getTargetPlatform().getPlatform();
    // Only the Unix-target-on-Windows-host case is rewritten, for example C:\work\app.js becomes
    // C:/work/app.js; every other platform pair passes through unchanged.
    if (target == Platform.UNIX &&
        Platform.current() == Platform.WINDOWS) {
      path = FileUtil.toSystemIndependentName(path);
    }

    return path;
  }

  /**
   * Carries a validation message as an ExecutionException so run code can report an unusable
   * interpreter through its normal failure path.
   */
  public static class InvalidNodeInterpreter extends ExecutionException {
    public InvalidNodeInterpreter(@NlsContexts.DialogMessage String message) {
      super(message);
    }
  }

  public static boolean supportsNodeOptions(@Nullable NodeJsInterpreter interpreter, @Nullable SemVer nodeVersion) {
    NodeJsLocalInterpreter localInterpreter = ObjectUtils.tryCast(interpreter, NodeJsLocalInterpreter.class);
    // Electron-based local interpreters are accepted whatever the version.
    if (localInterpreter != null && localInterpreter.isElectron()) {
      return true;
    }
    // An unknown version counts as supported; otherwise 8.0.0 returns true and 7.10.0 returns
    // false.
    return nodeVersion == null || nodeVersion.isGreaterOrEqualThan(8, 0, 0);
  }
}
