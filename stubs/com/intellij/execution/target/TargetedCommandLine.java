// Stand-in for the host platform's TargetedCommandLine: a command line whose parts are target values, resolved once the target is prepared.
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.target.value.TargetValue;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds copies of the builder's values and resolves each on the target only when asked, waiting up
 * to 30 seconds per value; parameters and environment entries that resolve to null are dropped,
 * while a null executable throws.
 */
public final class TargetedCommandLine {
  private final TargetValue<String> myExePath;
  private final TargetValue<String> myWorkingDirectory;
  private final List<TargetValue<String>> myParameters;
  private final Map<String, TargetValue<String>> myEnvironment;
  private final Charset myCharset;
  private final PtyOptions myPtyOptions;

  TargetedCommandLine(@NotNull TargetValue<String> exePath,
                      @NotNull TargetValue<String> workingDirectory,
                      @NotNull List<TargetValue<String>> parameters,
                      @NotNull Map<String, TargetValue<String>> environment,
                      @NotNull Charset charset,
                      @Nullable PtyOptions ptyOptions) {
    myExePath = exePath;
    myWorkingDirectory = workingDirectory;
    myParameters = List.copyOf(parameters);
    myEnvironment = Collections.unmodifiableMap(new LinkedHashMap<>(environment));
    myCharset = charset;
    myPtyOptions = ptyOptions;
  }

  public @NotNull TargetValue<String> getExePath() {
    return myExePath;
  }

  public @NotNull List<TargetValue<String>> getParameters() {
    return myParameters;
  }

  public @NotNull Map<String, TargetValue<String>> getEnvironment() {
    return myEnvironment;
  }

  public @Nullable TargetValue<String> getEnvironmentVariable(@NotNull String name) {
    return myEnvironment.get(name);
  }

  public @NotNull Charset getCharset() {
    return myCharset;
  }

  /** The builder takes no input file, so a command line here reads no file as its input. */
  public @Nullable String getInputFilePath() {
    return null;
  }

  public @Nullable PtyOptions getPtyOptions() {
    return myPtyOptions;
  }

  /** The working directory on the target, or null when none is set. */
  public @Nullable String getWorkingDirectory() throws ExecutionException {
    return resolve(myWorkingDirectory);
  }

  /** The executable and the parameters as they are on the target. */
  public @NotNull List<String> collectCommandsSynchronously() throws ExecutionException {
    List<String> commands = new ArrayList<>();
    String exePath = resolve(myExePath);
    if (exePath == null) throw new ExecutionException("No executable set for the command line");
    commands.add(exePath);
    for (TargetValue<String> parameter : myParameters) {
      String value = resolve(parameter);
      if (value != null) commands.add(value);
    }
    return commands;
  }

  /** The environment variables as they are on the target. */
  public @NotNull Map<String, String> getEnvironmentVariables() throws ExecutionException {
    Map<String, String> result = new LinkedHashMap<>();
    for (Map.Entry<String, TargetValue<String>> entry : myEnvironment.entrySet()) {
      String value = resolve(entry.getValue());
      if (value != null) result.put(entry.getKey(), value);
    }
    return result;
  }

  /**
   * The environment argument is not used; the result is the resolved commands joined by spaces.
   */
  public @NotNull String getCommandPresentation(@NotNull TargetEnvironment environment) throws ExecutionException {
    return String.join(" ", collectCommandsSynchronously());
  }

  static @Nullable String resolve(@NotNull TargetValue<String> value) throws ExecutionException {
    try {
      return value.getTargetValue().blockingGet(30_000);
    }
    catch (Exception e) {
      throw new ExecutionException("Cannot resolve a command-line value on the target: " + e.getMessage(), e);
    }
  }
}
