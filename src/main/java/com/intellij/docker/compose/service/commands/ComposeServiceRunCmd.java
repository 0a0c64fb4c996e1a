/*
 * The with* calls only record settings. buildCommandLine checks that a service is set, optionally
 * saves documents, builds an override configuration with a service entry that carries those
 * settings, writes it, and assembles the compose run command over the user's files plus the
 * override. execDetached builds the same command with -d, runs it to completion, fails on a
 * non-zero exit and reads the container name from stdout.
 */
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationBuilder;
import com.intellij.docker.agent.compose.beans.DockerComposePort;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBuilder;
import com.intellij.docker.agent.compose.beans.RestartPolicy;
import com.intellij.docker.agent.compose.cli.DockerComposeRunCliBuilder;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `docker compose run` of one service. What the service gets besides its own configuration (volumes, published ports,
 * working directory, environment, restart policy, the shared volume) is written to the generated override file next
 * to the first configuration file; the command is given on the command line.
 */
public final class ComposeServiceRunCmd extends AbstractServiceCmd<ComposeServiceRunCmd> {
  /**
   * withConfigurationPath replaces this list rather than adding to it. buildCommandLine needs at
   * least one path, because the override file is written next to the first one.
   */
  private @NotNull List<String> myConfigurationPaths = new ArrayList<>();
  private @Nullable String myServiceName;
  /**
   * This starts as an empty array, so withCmd never gets null when withCommand was not called.
   */
  private String @NotNull [] myCommand = new String[0];
  private @Nullable String myWorkingDir;
  private @Nullable Map<String, String> myEnvironment;
  private DockerVolumeBinding @Nullable [] myVolumes;
  private @Nullable List<DockerComposePort> myPorts;
  private @Nullable RestartPolicy myRestartPolicy;
  /**
   * This list is only ever appended to, so each withRunOptions call adds to the options from
   * earlier calls.
   */
  private final @NotNull List<String> myRunOptions = new ArrayList<>();
  private boolean myRemove;
  /**
   * True by default, so buildCommandLine runs ServiceCmdExecUtils.saveAllDocumentsAsIs on the UI
   * thread before it uses the configuration files.
   */
  private boolean mySaveAllDocuments = true;

  public ComposeServiceRunCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    super(dockerRuntime);
  }

  public ComposeServiceRunCmd withConfigurationPath(@NotNull Collection<String> configurationPaths) {
    // The collection is copied, so later changes to the caller's collection do not reach this
    // command.
    myConfigurationPaths = new ArrayList<>(configurationPaths);
    return this;
  }

  public ComposeServiceRunCmd withServiceName(@Nullable String serviceName) {
    myServiceName = serviceName;
    return this;
  }

  public ComposeServiceRunCmd withCommand(String @NotNull ... command) {
    myCommand = command;
    return this;
  }

  public ComposeServiceRunCmd withWorkingDir(@Nullable String workingDir) {
    myWorkingDir = workingDir;
    return this;
  }

  public ComposeServiceRunCmd withEnvironment(@Nullable Map<String, String> environment) {
    myEnvironment = environment;
    return this;
  }

  public ComposeServiceRunCmd withVolumes(DockerVolumeBinding @Nullable [] volumes) {
    myVolumes = volumes;
    return this;
  }

  /**
   * Replaces any volumes set earlier with this single binding.
   */
  public ComposeServiceRunCmd withVolumes(@NotNull DockerVolumeBinding volume) {
    return withVolumes(new DockerVolumeBinding[]{volume});
  }

  public ComposeServiceRunCmd withPorts(@Nullable List<DockerComposePort> ports) {
    myPorts = ports;
    return this;
  }

  public ComposeServiceRunCmd withRestartPolicy(@Nullable RestartPolicy restartPolicy) {
    myRestartPolicy = restartPolicy;
    return this;
  }

  /**
   * Options of `run` given before the service, as they are.
   */
  public ComposeServiceRunCmd withRunOptions(@NotNull List<String> runOptions) {
    myRunOptions.addAll(runOptions);
    return this;
  }

  public ComposeServiceRunCmd withRemove(boolean remove) {
    myRemove = remove;
    return this;
  }

  public ComposeServiceRunCmd withSaveAllDocuments(boolean saveAllDocuments) {
    mySaveAllDocuments = saveAllDocuments;
    return this;
  }

  /**
   * Public entry point with no extra run options; execDetached adds -d through the private
   * overload.
   */
  public @NotNull GeneralCommandLine buildCommandLine() throws IOException {
    return buildCommandLine(List.of());
  }

  private @NotNull GeneralCommandLine buildCommandLine(@NotNull List<String> extraRunOptions) throws IOException {
    // This check comes first, so when no service is set, no documents are saved and no override
    // file is written.
    if (myServiceName == null) {
      throw new IllegalStateException("No service to run");
    }
    if (mySaveAllDocuments) {
      // invokeAndWait blocks until the call has finished on the UI thread, so it completes before
      // the configuration paths are used below.
      ApplicationManager.getApplication().invokeAndWait(ServiceCmdExecUtils::saveAllDocumentsAsIs);
    }
    List<Path> configurationPaths = ContainerUtil.map(myConfigurationPaths, path -> Paths.get(path));
    // The builder is created from the configuration paths, from what collectNamedVolumes takes out
    // of myVolumes, and from the runtime's account.
    DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder =
      ServiceCmdExecUtils.createConfigurationBuilder(configurationPaths, ServiceCmdExecUtils.collectNamedVolumes(myVolumes),
                                                     getDockerRuntime().getAccount());
    // Each setter below receives its field as it is, which is null for any setting that was never
    // given.
    DockerComposeServiceBuilder<?, ?> serviceBuilder = configurationBuilder.addService(myServiceName);
    serviceBuilder.withWorkingDir(myWorkingDir);
    serviceBuilder.withEnvironment(myEnvironment);
    serviceBuilder.withRestartPolicy(myRestartPolicy);
    serviceBuilder.withPorts(myPorts);
    serviceBuilder.withBindVolumes(myVolumes);
    serviceBuilder.withVolumesFrom(getVolumesFrom());
    // This command is passed in as well, which gives access to its shared volume and other
    // settings.
    ServiceCmdExecUtils.setupSharedVolume(configurationBuilder, serviceBuilder, this, configurationPaths, myVolumes);
    // The override file goes next to the first configuration path; get(0) throws when no path was
    // set.
    File overrideFile = ServiceCmdExecUtils.writeDockerComposeOverrideYml(configurationPaths.get(0).toFile(), configurationBuilder.build());

    // The override file is added last, so compose, which merges files in order, applies its values
    // over those of the user's files.
    List<Path> files = new ArrayList<>(configurationPaths);
    files.add(overrideFile.toPath());
    // A copy is made so that extras such as -d from execDetached never land in myRunOptions and
    // carry over into later builds.
    List<String> runOptions = new ArrayList<>(myRunOptions);
    runOptions.addAll(extraRunOptions);
    DockerComposeRunCliBuilder builder = DockerComposeCliUtil.buildRunCommand(getDockerRuntime().getAccount())
      .withFiles(files)
      .withProjectName(getProjectName())
      .withEnvironment(getEnvs())
      .withRemove(myRemove)
      .withOptions(runOptions)
      .withService(myServiceName)
      .withCmd(myCommand);
    return DockerComposeCliUtil.buildCommandLine(builder);
  }

  /**
   * Starts the service container detached (`run -d`) and returns its name, which compose prints last.
   */
  public @NotNull String execDetached() throws IOException, ExecutionException {
    // -d is appended after the options given through withRunOptions.
    GeneralCommandLine commandLine = buildCommandLine(List.of("-d"));
    Process process = DockerComposeCliUtil.composeOrDockerIfV2(getDockerRuntime().getAgent().getCliFacade()).createProcess(commandLine);
    // runProcess blocks until the process exits and captures both stdout and stderr.
    ProcessOutput output = new CapturingProcessHandler(process, null, commandLine.getCommandLineString()).runProcess();
    // On a non-zero exit, stderr becomes the exception message and stdout is ignored.
    if (output.getExitCode() != 0) {
      throw new ExecutionException(output.getStderr());
    }
    return ServiceCmdExecUtils.parseServiceContainerName(output.getStdout());
  }
}
