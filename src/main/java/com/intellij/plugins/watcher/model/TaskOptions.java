/*
 * Holds one watcher's settings as mutable fields, with their defaults given at the field
 * declarations. The file type and the scope are stored as strings and resolved on every call: the
 * type through FileTypeManager, the scope by name in the given project. createCopy builds new
 * output filter objects and shares every other value, which are strings, an enum, booleans and the
 * environment object.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.ide.util.scopeChooser.ScopeChooserUtils;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.plugins.watcher.problems.FwOutputSettings;
import com.intellij.plugins.watcher.util.TaskUtils;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.tools.FilterInfo;

import java.util.Arrays;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file watcher: which files trigger it and the tool it runs. Stored as a bean by
 * {@link TasksPersistentComponent}; the environment is written separately.
 */
public class TaskOptions {
  /**
   * When the run window of a finished task is shown: always, only after a failing exit code, or never.
   */
  public enum ExitCodeBehavior {
    /**
     * The default is ERROR, set at myExitCodeBehavior. The display names are plain strings, not
     * bundle texts.
     */
    ALWAYS("Always"),
    ERROR("On error"),
    NEVER("Never");

    private final @Nls String myDisplayName;

    ExitCodeBehavior(@Nls String displayName) {
      myDisplayName = displayName;
    }

    public @Nls @NotNull String getDisplayName() {
      return myDisplayName;
    }
  }

  /**
   * Empty rather than null. ProjectTasksOptions calls getName().equals(...) on project watchers,
   * which needs a non-null name.
   */
  private @NlsSafe String myName = "";
  private @Nls String myDescription = "";
  /**
   * Holds either a file type name or an extension; getFileType tells them apart.
   */
  private String myFileExtension = "";
  /**
   * Null until it is set, and getFileScope passes it on as it is.
   */
  private String myScopeName;
  private String myProgram = "";
  private String myArguments = "";
  private String myOutput = "";
  private String myWorkingDir = "";
  private FilterInfo[] myOutputFilters = new FilterInfo[0];
  private boolean myOutputFromStdout;
  private ExitCodeBehavior myExitCodeBehavior = ExitCodeBehavior.ERROR;
  private boolean myImmediateSync = true;
  /**
   * When true, a content change found by a refresh also runs this watcher, as FwTaskRunner's
   * listener checks.
   */
  private boolean myRunOnExternalChanges = true;
  private boolean myCheckSyntaxErrors = true;
  private boolean myTrackOnlyRoot;
  /**
   * A shared default instance, and createCopy shares the instance too.
   */
  private @NotNull EnvironmentVariablesData myEnvData = EnvironmentVariablesData.DEFAULT;

  public @NlsSafe String getName() {
    return myName;
  }

  public void setName(@NlsSafe String name) {
    myName = name;
  }

  public @Nls String getDescription() {
    return myDescription;
  }

  public void setDescription(@Nls String description) {
    myDescription = description;
  }

  public String getFileExtension() {
    return myFileExtension;
  }

  public void setFileExtension(String fileExtension) {
    myFileExtension = fileExtension;
  }

  /**
   * The watched file type: stored as the type's default extension, or as its name when it has none ("Any" for every
   * file).
   */
  public @NotNull FileType getFileType() {
    // Checked first so that the stored name of FAKE_ANY_FILE_TYPE maps to that very object, which
    // FwTaskRunner compares by identity.
    if (TaskUtils.FAKE_ANY_FILE_TYPE.getName().equals(myFileExtension)) {
      return TaskUtils.FAKE_ANY_FILE_TYPE;
    }
    // A stored value that names a type is read as that type; otherwise it is looked up as an
    // extension.
    FileType byName = FileTypeManager.getInstance().findFileTypeByName(myFileExtension);
    return byName != null ? byName : FileTypeManager.getInstance().getFileTypeByExtension(myFileExtension);
  }

  public @NotNull GlobalSearchScope getFileScope(@NotNull Project project) {
    // Resolved again on each call from the stored name, so a renamed or removed scope shows up the
    // next time it is read.
    return ScopeChooserUtils.findScopeByName(project, myScopeName);
  }

  public @NotNull FwOutputSettings getOutputSettings() {
    // The same shared DEFAULT for every watcher: one-based lines and columns, and single-line
    // messages.
    return FwOutputSettings.DEFAULT;
  }

  public @Nullable String getScopeName() {
    return myScopeName;
  }

  public void setScopeName(@Nullable String scopeName) {
    myScopeName = scopeName;
  }

  public String getProgram() {
    return myProgram;
  }

  public void setProgram(String program) {
    myProgram = program;
  }

  public String getArguments() {
    return myArguments;
  }

  public void setArguments(String arguments) {
    myArguments = arguments;
  }

  public String getOutput() {
    return myOutput;
  }

  public void setOutput(String output) {
    myOutput = output;
  }

  public String getWorkingDir() {
    return myWorkingDir;
  }

  public void setWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
  }

  public FilterInfo @NotNull [] getOutputFilters() {
    // Returns the stored array itself, so writing into it changes this watcher.
    return myOutputFilters;
  }

  public void setOutputFilters(FilterInfo @NotNull [] outputFilters) {
    myOutputFilters = outputFilters;
  }

  public boolean isOutputFromStdout() {
    return myOutputFromStdout;
  }

  public void setOutputFromStdout(boolean outputFromStdout) {
    myOutputFromStdout = outputFromStdout;
  }

  public @NotNull ExitCodeBehavior getExitCodeBehavior() {
    return myExitCodeBehavior;
  }

  public void setExitCodeBehavior(@NotNull ExitCodeBehavior exitCodeBehavior) {
    myExitCodeBehavior = exitCodeBehavior;
  }

  public boolean isImmediateSync() {
    return myImmediateSync;
  }

  public void setImmediateSync(boolean immediateSync) {
    myImmediateSync = immediateSync;
  }

  public boolean isRunOnExternalChanges() {
    return myRunOnExternalChanges;
  }

  public void setRunOnExternalChanges(boolean runOnExternalChanges) {
    myRunOnExternalChanges = runOnExternalChanges;
  }

  public boolean isCheckSyntaxErrors() {
    return myCheckSyntaxErrors;
  }

  public void setCheckSyntaxErrors(boolean checkSyntaxErrors) {
    myCheckSyntaxErrors = checkSyntaxErrors;
  }

  public boolean isTrackOnlyRoot() {
    return myTrackOnlyRoot;
  }

  public void setTrackOnlyRoot(boolean trackOnlyRoot) {
    myTrackOnlyRoot = trackOnlyRoot;
  }

  public @NotNull EnvironmentVariablesData getEnvData() {
    return myEnvData;
  }

  public void setEnvData(@NotNull EnvironmentVariablesData envData) {
    myEnvData = envData;
  }

  /**
   * Copies field by field, so a newly added field must also be copied here or copies will lose it.
   */
  public @NotNull TaskOptions createCopy() {
    TaskOptions copy = new TaskOptions();
    copy.myName = myName;
    copy.myDescription = myDescription;
    copy.myFileExtension = myFileExtension;
    copy.myScopeName = myScopeName;
    copy.myProgram = myProgram;
    copy.myArguments = myArguments;
    copy.myOutput = myOutput;
    copy.myWorkingDir = myWorkingDir;
    // Each FilterInfo is rebuilt from its regexp, name and description, so the copy's filters are
    // separate objects carrying just those three values.
    copy.myOutputFilters = Arrays.stream(myOutputFilters)
      .map(filter -> new FilterInfo(filter.getRegExp(), filter.getName(), filter.getDescription()))
      .toArray(FilterInfo[]::new);
    copy.myOutputFromStdout = myOutputFromStdout;
    copy.myExitCodeBehavior = myExitCodeBehavior;
    copy.myImmediateSync = myImmediateSync;
    copy.myRunOnExternalChanges = myRunOnExternalChanges;
    copy.myCheckSyntaxErrors = myCheckSyntaxErrors;
    copy.myTrackOnlyRoot = myTrackOnlyRoot;
    // The environment object is shared with the copy, not duplicated.
    copy.myEnvData = myEnvData;
    return copy;
  }
}
