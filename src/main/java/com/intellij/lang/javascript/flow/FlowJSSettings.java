package com.intellij.lang.javascript.flow;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Flow settings of a project: the flow executable to run and whether changed Flow files are saved
 * for the server.
 */
public class FlowJSSettings {
  private @Nullable String myFlowPath;
  private boolean myAutoSave = true;

  public @Nullable String getFlowPath() {
    return myFlowPath;
  }

  public void setFlowPath(@Nullable String flowPath) {
    myFlowPath = flowPath;
  }

  public boolean isAutoSave() {
    return myAutoSave;
  }

  public void setAutoSave(boolean autoSave) {
    myAutoSave = autoSave;
  }

  /**
   * The configured flow executable, or null when no path is set.
   */
  public @Nullable FlowJSExecutable getFlowExecutable() {
    return StringUtil.isEmptyOrSpaces(myFlowPath) ? null : new FlowJSExecutable(FileUtil.toSystemIndependentName(myFlowPath.trim()));
  }

  /**
   * The flow binary (or the package that holds it) that the server and the command line run.
   */
  public static final class FlowJSExecutable {
    private final @NotNull String myPackageOrExePath;

    public FlowJSExecutable(@NotNull String packageOrExePath) {
      myPackageOrExePath = packageOrExePath;
    }

    public @NotNull String getPackageOrExePath() {
      return myPackageOrExePath;
    }

    /**
     * A command line that runs flow; the caller adds the flow command (check, lsp, stop...).
     */
    public @NotNull GeneralCommandLine createCommandLine(@NotNull Project project) {
      return new GeneralCommandLine(FileUtil.toSystemDependentName(myPackageOrExePath));
    }
  }
}
