/*
 * Holds the settings for creating a container from an existing image, and is filled through
 * chained with-methods that each set one field and return this. Build, archive, keep-existing and
 * file-based options are fixed, and isCreateContainerOnly is fixed to true. Some setters transform
 * their input: volume bindings get Unix-style host paths, and environment maps become DockerEnvVar
 * arrays with null values dropped and PATH extended. Array setters and getters keep and hand out
 * the same array reference, so later changes to a passed array show up here.
 */
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.agent.util.DockerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerAgentDeploymentConfigImpl implements DockerAgentDeploymentConfig {
  /**
   * Always holds exactly the one image given to the constructor; it has no setter.
   */
  private final String[] myImageTags;
  private DockerVolumeBinding[] myVolumesBinding;
  private String[] myCommand;
  private String myWorkingDir;
  private DockerVolumesFrom[] myVolumesFrom;
  private DockerEnvVar[] myEnvVars;
  private DockerEnvVar[] myBuildArgs;
  private String myContainerName;
  /**
   * The boxed Boolean fields stay null until their with-method runs, so null here means never set
   * rather than false.
   */
  private Boolean myPublishAllPorts;
  private DockerPortBinding[] myPortBindings;
  private Integer[] myExposedPorts;
  private Boolean myNetworkDisabled;
  private String myNetworkMode;
  private DockerLink[] myLinks;
  private String[] myExtraHosts;
  private String myUser;
  private String[] myEntrypoint;
  private DockerLabel[] myLabels;
  private Boolean myStdinOnce;

  /**
   * Goes through withVolumeBindings so that bindings given here get the same Unix path conversion
   * as later calls.
   */
  public DockerAgentDeploymentConfigImpl(@NotNull String image, DockerVolumeBinding @Nullable [] volumeBindings) {
    myImageTags = new String[]{image};
    withVolumeBindings(volumeBindings);
  }

  @Override
  public String @NotNull [] getImageTags() {
    return myImageTags;
  }

  @Override
  public String getContainerName() {
    return myContainerName;
  }

  @Override
  public File getCustomContextFolder() {
    return null;
  }

  @Override
  public String[] getCustomRunOptions() {
    return null;
  }

  @Override
  public String[] getCustomBuildOptions() {
    return null;
  }

  public DockerAgentDeploymentConfigImpl withContainerName(String containerName) {
    myContainerName = containerName;
    return this;
  }

  @Override
  public String sourceType() {
    return DockerAgentSourceType.IMAGE.name();
  }

  @Override
  public boolean isBuildImageOnly() {
    return false;
  }

  @Override
  public boolean isKeepExistingContainer() {
    return false;
  }

  @Override
  public boolean isFileArchive() {
    return false;
  }

  /**
   * Fixed to true, so this config only creates the container.
   */
  @Override
  public boolean isCreateContainerOnly() {
    return true;
  }

  @Override
  public String getUser() {
    return myUser;
  }

  public DockerAgentDeploymentConfigImpl withUser(String user) {
    myUser = user;
    return this;
  }

  @Override
  public DockerLabel[] getLabels() {
    return myLabels;
  }

  public DockerAgentDeploymentConfigImpl withLabels(DockerLabel @Nullable [] labels) {
    myLabels = labels;
    return this;
  }

  @Override
  public String getDeploymentName() {
    return null;
  }

  @Override
  public File getFile() {
    return null;
  }

  @Override
  public DockerPortBinding[] getPortBindings() {
    return myPortBindings;
  }

  public DockerAgentDeploymentConfigImpl withPortBindings(DockerPortBinding @Nullable [] portBindings) {
    myPortBindings = portBindings;
    return this;
  }

  /**
   * Returns the value stored by withPublishAllPorts, or null if it was never called;
   * isPublishAllPorts below ignores that field and always returns false.
   */
  @Override
  public Boolean getPublishAllPorts() {
    return myPublishAllPorts;
  }

  public DockerAgentDeploymentConfigImpl withPublishAllPorts(boolean publishAllPorts) {
    myPublishAllPorts = publishAllPorts;
    return this;
  }

  @Override
  public boolean isPublishAllPorts() {
    return false;
  }

  public DockerAgentDeploymentConfigImpl withExposedPorts(Integer @Nullable [] exposedPorts) {
    myExposedPorts = exposedPorts;
    return this;
  }

  @Override
  public Integer[] getExposedPorts() {
    return myExposedPorts;
  }

  @Override
  public DockerLink[] getLinks() {
    return myLinks;
  }

  /**
   * The list is copied into a new array at call time, so later changes to the list are not seen.
   */
  public DockerAgentDeploymentConfigImpl withLinks(List<? extends DockerLink> links) {
    myLinks = links.toArray(new DockerLink[0]);
    return this;
  }

  @Override
  public DockerVolumeBinding @Nullable [] getVolumeBindings() {
    return myVolumesBinding;
  }

  /**
   * Builds a new DockerVolumeBindingImpl from each binding and sets the converted host path on
   * that new object, not on the given binding. Bindings with no host path pass through without
   * conversion.
   */
  public DockerAgentDeploymentConfigImpl withVolumeBindings(DockerVolumeBinding @Nullable [] volumesBinding) {
    myVolumesBinding = DockerUtil.mapArray(volumesBinding, DockerVolumeBinding.class, binding -> {
      DockerVolumeBindingImpl dockerVolumeBinding = new DockerVolumeBindingImpl(binding);
      if (binding.getHostPath() != null) {
        dockerVolumeBinding.setHostPath(UnixPathUtil.toUnixPath(binding.getHostPath()));
      }
      return dockerVolumeBinding;
    });
    return this;
  }

  @Override
  public DockerEnvVar[] getEnvVars() {
    return myEnvVars;
  }

  @Override
  public DockerEnvVar[] getBuildArgs() {
    return myBuildArgs;
  }

  /**
   * Walks the map in its own entry order and skips entries whose value is null. For example, with
   * addPath true, {PATH=/opt/bin, A=null, B=x} gives two variables, PATH=/opt/bin:$PATH and B=x.
   */
  private static DockerEnvVar @NotNull [] createEnvArray(@NotNull Map<String, String> env, boolean addPath) {
    List<DockerEnvVar> envVars = new ArrayList<>();
    for (Map.Entry<String, String> entry : env.entrySet()) {
      if (entry.getValue() == null) {
        continue;
      }
      String name = entry.getKey();
      String value = entry.getValue();
      // The name check ignores case, so Path or path are also extended, but the name keeps the
      // case it was given.
      if (addPath && "PATH".equalsIgnoreCase(name)) {
        // keep the container's own PATH after the given entries
        value = value + ":$PATH";
      }
      DockerEnvVarImpl envVar = new DockerEnvVarImpl();
      envVar.setName(name);
      envVar.setValue(value);
      envVars.add(envVar);
    }
    return envVars.toArray(new DockerEnvVar[0]);
  }

  /**
   * Map input drops null values and extends PATH; the array overload below stores its array as
   * given, with neither step.
   */
  public DockerAgentDeploymentConfigImpl withEnvs(Map<String, String> envs) {
    myEnvVars = createEnvArray(envs, true);
    return this;
  }

  public DockerAgentDeploymentConfigImpl withEnvs(DockerEnvVar @Nullable [] envs) {
    myEnvVars = envs;
    return this;
  }

  /**
   * A null map becomes an empty array, and build args never get the PATH suffix.
   */
  public DockerAgentDeploymentConfigImpl withBuildArgs(Map<String, String> buildArgs) {
    myBuildArgs = createEnvArray(buildArgs == null ? Collections.emptyMap() : buildArgs, false);
    return this;
  }

  public DockerAgentDeploymentConfigImpl withBuildArgs(DockerEnvVar @Nullable [] envs) {
    myBuildArgs = envs;
    return this;
  }

  @Override
  public String[] getEntrypoint() {
    return myEntrypoint;
  }

  /**
   * The varargs array is stored directly, so calling it with no arguments stores an empty array,
   * not null.
   */
  public DockerAgentDeploymentConfigImpl withEntrypoint(String @Nullable ... entrypoint) {
    myEntrypoint = entrypoint;
    return this;
  }

  @Override
  public String[] getCommand() {
    return myCommand;
  }

  public DockerAgentDeploymentConfigImpl withCommand(String @Nullable ... command) {
    myCommand = command;
    return this;
  }

  @Override
  public String getWorkingDir() {
    return myWorkingDir;
  }

  public DockerAgentDeploymentConfigImpl withWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
    return this;
  }

  @Override
  public DockerVolumesFrom[] getVolumesFrom() {
    return myVolumesFrom;
  }

  public DockerAgentDeploymentConfigImpl withVolumesFrom(DockerVolumesFrom @Nullable ... volumesFrom) {
    myVolumesFrom = volumesFrom;
    return this;
  }

  @Override
  public Boolean getNetworkDisabled() {
    return myNetworkDisabled;
  }

  public DockerAgentDeploymentConfigImpl withNetworkDisabled(boolean networkDisabled) {
    myNetworkDisabled = networkDisabled;
    return this;
  }

  @Override
  public String getNetworkMode() {
    return myNetworkMode;
  }

  public DockerAgentDeploymentConfigImpl withNetworkMode(@Nullable String networkMode) {
    myNetworkMode = networkMode;
    return this;
  }

  @Override
  public String[] getExtraHosts() {
    return myExtraHosts;
  }

  public DockerAgentDeploymentConfigImpl withExtraHosts(String @Nullable [] extraHosts) {
    myExtraHosts = extraHosts;
    return this;
  }

  @Override
  public Boolean getStdinOnce() {
    return myStdinOnce;
  }

  public DockerAgentDeploymentConfigImpl withStdinOnce(@Nullable Boolean stdinOnce) {
    myStdinOnce = stdinOnce;
    return this;
  }
}
