// Stand-in for the host platform's GeneralCommandLine: an executable, its arguments, environment, work directory and input, started with ProcessBuilder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GeneralCommandLine extends UserDataHolderBase {
  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private File myWorkDirectory;
  private File myInputFile;
  private boolean myRedirectErrorStream;
  private java.nio.charset.Charset myCharset = java.nio.charset.StandardCharsets.UTF_8;
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;

  /** Which environment the process starts from, before the command line's own variables. */
  public enum ParentEnvironmentType {NONE, SYSTEM, CONSOLE}

  public GeneralCommandLine(String @NotNull ... command) {
    this(Arrays.asList(command));
  }

  public GeneralCommandLine(@NotNull List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public @NotNull String getExePath() {
    return myExePath;
  }

  public void setExePath(@NotNull String exePath) {
    myExePath = exePath;
  }

  public @NotNull GeneralCommandLine withExePath(@NotNull String exePath) {
    myExePath = exePath;
    return this;
  }

  public void addParameter(@NotNull String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(String @NotNull ... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
  }

  public void addParameters(@NotNull List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public @NotNull GeneralCommandLine withParameters(String @NotNull ... parameters) {
    addParameters(parameters);
    return this;
  }

  public @NotNull List<String> getParameters() {
    return myParameters;
  }

  /**
   * The variables set on this command line, added to the parent environment when it starts.
   */
  public @NotNull Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public @NotNull GeneralCommandLine withEnvironment(@NotNull String name, @NotNull String value) {
    myEnvironment.put(name, value);
    return this;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public void setWorkDirectory(@Nullable File workDirectory) {
    myWorkDirectory = workDirectory;
  }

  public void setWorkDirectory(@Nullable String workDirectory) {
    myWorkDirectory = workDirectory == null ? null : new File(workDirectory);
  }

  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable String workDirectory) {
    setWorkDirectory(workDirectory);
    return this;
  }

  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable File workDirectory) {
    setWorkDirectory(workDirectory);
    return this;
  }

  public @Nullable File getInputFile() {
    return myInputFile;
  }

  public @NotNull GeneralCommandLine withInput(@Nullable File file) {
    myInputFile = file;
    return this;
  }

  public boolean isRedirectErrorStream() {
    return myRedirectErrorStream;
  }

  public void setRedirectErrorStream(boolean redirectErrorStream) {
    myRedirectErrorStream = redirectErrorStream;
  }

  public @NotNull GeneralCommandLine withRedirectErrorStream(boolean redirectErrorStream) {
    myRedirectErrorStream = redirectErrorStream;
    return this;
  }

  /** The arguments, as a list that changes this command line. */
  public @NotNull ParametersList getParametersList() {
    return new ParametersList(myParameters);
  }

  public @NotNull java.nio.charset.Charset getCharset() {
    return myCharset;
  }

  public void setCharset(@NotNull java.nio.charset.Charset charset) {
    myCharset = charset;
  }

  public @NotNull GeneralCommandLine withCharset(@NotNull java.nio.charset.Charset charset) {
    myCharset = charset;
    return this;
  }

  public @NotNull ParentEnvironmentType getParentEnvironmentType() {
    return myParentEnvironmentType;
  }

  public @NotNull GeneralCommandLine withParentEnvironmentType(@NotNull ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  public @NotNull GeneralCommandLine withEnvironment(@Nullable Map<String, String> environment) {
    if (environment != null) myEnvironment.putAll(environment);
    return this;
  }

  public @NotNull List<String> getCommandLineList(@Nullable String exeName) {
    List<String> result = new ArrayList<>();
    result.add(exeName != null ? exeName : myExePath);
    result.addAll(myParameters);
    return result;
  }

  /**
   * The command as one line for display: arguments with spaces or quotes are double-quoted.
   */
  public @NotNull String getCommandLineString() {
    return getCommandLineList(null).stream()
      .map(s -> s.isEmpty() || s.contains(" ") || s.contains("\"") ? "\"" + s.replace("\"", "\\\"") + "\"" : s)
      .collect(Collectors.joining(" "));
  }

  public @NotNull ProcessBuilder toProcessBuilder() {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    // Only NONE changes the start environment in this stub, so SYSTEM and CONSOLE both keep the
    // JVM's own variables, unlike the platform, where CONSOLE can take the environment loaded from
    // the user's shell.
    if (myParentEnvironmentType == ParentEnvironmentType.NONE) builder.environment().clear();
    builder.environment().putAll(myEnvironment);
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    if (myInputFile != null) builder.redirectInput(myInputFile);
    builder.redirectErrorStream(myRedirectErrorStream);
    return builder;
  }

  public @NotNull Process createProcess() throws ExecutionException {
    try {
      // The stub starts the process without first checking that the work directory exists, unlike
      // the platform, which checks and throws an ExecutionException when it is missing.
      return toProcessBuilder().start();
    }
    catch (IOException e) {
      throw new ProcessNotCreatedException(e.getMessage(), e, this);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
