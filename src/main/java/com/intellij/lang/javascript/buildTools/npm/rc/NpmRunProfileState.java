/*
 * Starts an npm run. startProcess reads the configuration's current settings, resolves the Node
 * interpreter and builds a NodeTargetRun. It then passes each setting to the static
 * configureCommandLine, which sets the package manager, its arguments, the working folder, the
 * environment and the Node options before the process starts. createExecutionResult then wraps the
 * returned handler in a console. configureCommandLine takes every value as a parameter, so it can
 * be called with settings that do not come from an NpmRunConfiguration.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.javascript.debugger.CommandLineDebugConfigurator;
import com.intellij.javascript.nodejs.execution.NodeBaseRunProfileState;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.npm.NpmNodePackage;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.project.Project;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an npm run configuration: the package manager's executable with the command and scripts, in
 * the folder of the package.json, under the configuration's Node interpreter.
 */
public class NpmRunProfileState implements NodeBaseRunProfileState {
  private final NpmRunConfiguration myRunConfiguration;
  private final ExecutionEnvironment myEnvironment;

  public NpmRunProfileState(@NotNull NpmRunConfiguration runConfiguration, @NotNull ExecutionEnvironment environment) {
    myRunConfiguration = runConfiguration;
    myEnvironment = environment;
  }

  @Override
  public @NotNull ProcessHandler startProcess(@Nullable CommandLineDebugConfigurator configurator) throws ExecutionException {
    // Settings are read again on each start, so edits made between runs are used.
    NpmRunSettings runSettings = myRunConfiguration.getRunSettings();
    Project project = myEnvironment.getProject();
    NodeJsInterpreter interpreter = runSettings.getInterpreterRef().resolveNotNull(project);
    // The debug configurator is passed through as given, whether or not it is null.
    NodeTargetRun targetRun = new NodeTargetRun(interpreter, project, configurator, NodeTargetRunOptions.of(false, myRunConfiguration));
    configureCommandLine(targetRun, runSettings.getNodeOptions(), runSettings.getPackageManagerPackageRef(),
                         runSettings.getPackageJsonSystemDependentPath(), runSettings.getCommand(), runSettings.getScriptNames(),
                         runSettings.getArguments(), runSettings.getEnvData());
    return targetRun.startProcess();
  }

  @Override
  public @NotNull ExecutionResult createExecutionResult(@NotNull ProcessHandler processHandler) {
    ConsoleView console = TextConsoleBuilderFactory.getInstance().createBuilder(myEnvironment.getProject()).getConsole();
    // The listener adds the exit message when the process ends, and the console is attached to the
    // same handler so it shows the process output.
    ProcessTerminatedListener.attach(processHandler);
    console.attachToProcess(processHandler);
    return new DefaultExecutionResult(console, processHandler);
  }

  /**
   * Called once a package manager that could not be found is configured, so that a run that failed for the lack of it
   * can be started again; nothing configures one here, so the base does nothing.
   */
  protected void onNpmPackageBecomeValid() {
  }

  /**
   * Makes the run start "&lt;package manager&gt; &lt;command&gt; &lt;scripts&gt; &lt;arguments&gt;" in the folder of
   * the package.json; the Node options reach node through NODE_OPTIONS.
   */
  public static void configureCommandLine(@NotNull NodeTargetRun targetRun,
                                          @NotNull String nodeOptions,
                                          @NotNull NodePackageRef packageManagerPackageRef,
                                          @NotNull String packageJsonPath,
                                          @NotNull NpmCommand command,
                                          @NotNull List<String> scriptNames,
                                          @NotNull String arguments,
                                          @NotNull EnvironmentVariablesData envData) throws ExecutionException {
    // A reference to a fixed package is used directly. Otherwise the package is looked up through
    // NpmManager for the run's interpreter, but only when the reference is the project's package
    // manager, either as the project reference or as equal to NpmManager's own reference.
    NodePackage pkg = packageManagerPackageRef.getConstantPackage();
    // the project's package manager, by the project reference or by the name NpmManager gives it
    if (pkg == null && (NpmUtil.isProjectPackageManagerPackageRef(packageManagerPackageRef) ||
                        packageManagerPackageRef.equals(NpmManager.getInstance(targetRun.getProject()).getPackageRef()))) {
      pkg = NpmManager.getInstance(targetRun.getProject()).getPackage(targetRun.getInterpreter());
    }
    // Any other reference that names no fixed package ends here, as does a project lookup that
    // finds nothing.
    if (pkg == null) {
      throw new ExecutionException("Cannot find the package manager " + packageManagerPackageRef.getIdentifier());
    }
    // Arguments go in this order: the command word, the scripts for RUN_SCRIPT only, then the
    // parsed arguments. RUN_SCRIPT with build and test and arguments "--silent" gives run build
    // test --silent, while INSTALL drops the scripts and gives install --silent.
    List<String> commands = new ArrayList<>();
    commands.add(command.getCliOption());
    if (command == NpmCommand.RUN_SCRIPT) {
      commands.addAll(scriptNames);
    }
    commands.addAll(ParametersListUtil.parse(arguments));
    NpmNodePackage.configureNpmPackage(targetRun, pkg, commands.toArray(new String[0]));
    File packageJson = new File(packageJsonPath);
    // The process runs in the package.json's folder, mapped through the target run's path;
    // /work/app/package.json gives /work/app.
    targetRun.getCommandLineBuilder().setWorkingDirectory(targetRun.path(packageJson.getParent()));
    targetRun.setEnvData(envData);
    targetRun.addNodeOptionsWithExpandedMacros(true, nodeOptions);
  }
}
