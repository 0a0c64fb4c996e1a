/*
 * Keeps all of an npm run configuration's state in one NpmRunSettings value, which is replaced as
 * a whole through its builder rather than changed in place. Persistence, validation, naming,
 * interpreter lookup, debug port and environment variables are all read from that value, and
 * running is handed to NpmRunProfileState. A new configuration fills in its package.json path on
 * its own when exactly one package.json is found in the content roots. Suggested names join the
 * script names or command with the arguments, prefixed by a monorepo context package name where
 * one is found.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.impl.BeforeRunTaskAwareConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.JSRunProfileWithCompileBeforeLaunchOption;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration;
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.monorepo.JsMonorepoNameManager;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmRunConfiguration extends AbstractNodeTargetRunProfile
  implements NodeDebugRunConfiguration, JSRunProfileWithCompileBeforeLaunchOption, BeforeRunTaskAwareConfiguration
{
  /**
   * Starts from the builder's defaults; setRunSettings, onNewConfigurationCreated and
   * readConfiguration swap in a whole new object.
   */
  private @NotNull NpmRunSettings myRunSettings = NpmRunSettings.builder().build();

  public NpmRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @NotNull String name) {
    super(project, factory, name);
  }

  public @NotNull NpmRunSettings getRunSettings() {
    return myRunSettings;
  }

  public void setRunSettings(@NotNull NpmRunSettings runSettings) {
    myRunSettings = runSettings;
  }

  @Override
  public void onNewConfigurationCreated() {
    NpmRunSettings runSettings = myRunSettings;
    // A path that is already set wins, and detection is skipped.
    if (!runSettings.getPackageJsonSystemIndependentPath().isEmpty()) {
      return;
    }

    List<VirtualFile> packageJsonFiles = NpmScriptsService.getInstance(getProject()).detectAllBuildfilesInContentRoots(false);
    // Zero or several candidates are ambiguous, so the path is left empty for the user to choose.
    if (packageJsonFiles.size() != 1) {
      return;
    }

    VirtualFile packageJson = packageJsonFiles.get(0);

    // Copies the current settings through toBuilder and changes only the package.json path.
    myRunSettings = runSettings.toBuilder().setPackageJsonPath(packageJson.getPath()).build();
  }

  @Override
  public void readConfiguration(@NotNull Element element) throws InvalidDataException {
    // Everything held in memory is replaced by what is read from the element.
    setRunSettings(NpmRunSettings.readExternal(element));
  }

  @Override
  public void writeConfiguration(@NotNull Element element) {
    myRunSettings.writeExternal(element);
  }

  @Override
  public @NotNull NpmRunConfigurationEditor createConfigurationEditor() {
    return new NpmRunConfigurationEditor(getProject());
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    NpmRunConfigurationUtil.check(getProject(), myRunSettings);
  }

  @Override
  public @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment)
    throws ExecutionException
  {
    return new NpmRunProfileState(this, environment);
  }

  @Override
  public @Nullable String getActionName() {
    // For a generated name that carries a monorepo package part, the action name drops that part
    // and keeps only the script or command and the arguments.
    if (JsMonorepoNameManager.isComposed(getName()) && isGeneratedName()) {
      return suggestNameWithoutPackageName(myRunSettings);
    }
    return super.getActionName();
  }

  @Override
  public @Nullable String suggestedName() {
    NpmRunSettings runSettings = myRunSettings;

    // LocalFileSystem returns null when no file exists at the path, and that null is passed on
    // unchanged to guessContextPackageName.
    VirtualFile packageJson = LocalFileSystem.getInstance().findFileByPath(runSettings.getPackageJsonSystemIndependentPath());

    String contextPackageName = JsMonorepoNameManager.getInstance(getProject()).guessContextPackageName(packageJson);
    String nameWithoutPackageName = suggestNameWithoutPackageName(runSettings);
    return JsMonorepoNameManager.getNameWithContextPackage(contextPackageName, nameWithoutPackageName);
  }

  private static @NotNull @Nls String suggestNameWithoutPackageName(@NotNull NpmRunSettings runSettings) {
    @Nls StringBuilder builder = new StringBuilder();

    // Example: RUN_SCRIPT with scripts "build" and "test" and arguments " --watch " gives "build
    // test --watch".
    if (runSettings.getCommand() == NpmCommand.RUN_SCRIPT) {
      // Comparing lengths before and after the join shows whether the script list added anything;
      // if it was empty, the command's CLI option is used instead.
      int lengthBefore = builder.length();
      StringUtil.join(runSettings.getScriptNames(), " ", builder);
      if (builder.length() == lengthBefore) {
        builder.append(runSettings.getCommand().getCliOption());
      }
    }
    else {
      builder.append(runSettings.getCommand().getCliOption());
    }

    // Trimming means whitespace-only arguments add no trailing space.
    String args = runSettings.getArguments().trim();
    if (!args.isEmpty()) {
      builder.append(" ").append(args);
    }

    return String.valueOf(builder);
  }

  @Override
  public @Nullable NodeJsInterpreter getInterpreter() {
    return myRunSettings.getInterpreterRef().resolve(getProject());
  }

  @Override
  public int getConfiguredDebugPort() {
    // The debug port is taken from the configured Node options.
    return NodeCommandLineUtil.findDebugPort(myRunSettings.getNodeOptions());
  }

  @Override
  public boolean useRunExecutor() {
    return true;
  }

  @Override
  public @NotNull EnvironmentVariablesData getEnvData() {
    return myRunSettings.getEnvData();
  }
}
