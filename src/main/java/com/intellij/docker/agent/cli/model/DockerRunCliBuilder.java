package com.intellij.docker.agent.cli.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.util.execution.ParametersListUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the arguments of "docker run" (after the "run" word): the run settings of a configuration,
 * then the user's normalized options, the image, and last the command. A container that is not
 * attached to runs detached ("-d").
 */
public class DockerRunCliBuilder {
  private final String myImageTag;
  private String myEntryPoint = "";
  private String myCommand = "";
  private String myContainerTag = "";
  private boolean myPublishAllPorts;
  private boolean myAttachToContainer;
  private DockerAgentDeploymentConfig.PullImage myPullImage;
  private NormalizedCommandLine myCustomRunOptions;
  private final List<DockerPortBinding> myPublishedPorts = new ArrayList<>();
  private final List<DockerVolumeBinding> myVolumes = new ArrayList<>();
  private final List<String> myEnvVars = new ArrayList<>();

  public DockerRunCliBuilder(@NotNull String imageTag) {
    myImageTag = imageTag;
  }

  public void setEntryPoint(@NotNull String entryPoint) {
    myEntryPoint = entryPoint;
  }

  public void setCommand(@NotNull String command) {
    myCommand = command;
  }

  public void setContainerTag(@NotNull String containerTag) {
    myContainerTag = containerTag;
  }

  public void setPublishAllPorts() {
    myPublishAllPorts = true;
  }

  public void setAttachToContainer() {
    myAttachToContainer = true;
  }

  public void setPullImage(@NotNull DockerAgentDeploymentConfig.PullImage pullImage) {
    myPullImage = pullImage;
  }

  public void setCustomRunOptions(@Nullable NormalizedCommandLine options) {
    myCustomRunOptions = options;
  }

  public void addPublishedPorts(@NotNull List<? extends DockerPortBinding> ports) {
    myPublishedPorts.addAll(ports);
  }

  public void addVolume(@NotNull DockerVolumeBinding volume) {
    myVolumes.add(volume);
  }

  /**
   * A null value passes the variable on from the environment docker runs in ("-e NAME").
   */
  public void addEnvVar(@NotNull String name, @Nullable String value) {
    myEnvVars.add(value == null ? name : name + "=" + value);
  }

  public @NotNull List<String> build() {
    List<String> result = new ArrayList<>();
    for (List<String> line : optionLines()) {
      result.addAll(line);
    }
    result.add(myImageTag);
    result.addAll(ParametersListUtil.parse(myCommand));
    return result;
  }

  /**
   * The command as the run configuration editor previews it: "docker run", then one line per option
   * and the image with its command; after the build's lines the run line continues them with "&&".
   */
  public @NotNull List<String> buildPreviewLines(boolean afterBuild) {
    List<String> result = new ArrayList<>();
    result.add(afterBuild ? "&& docker run" : "docker run");
    for (List<String> line : optionLines()) {
      result.add(ParametersListUtil.join(line));
    }
    String command = myCommand.isBlank() ? "" : " " + myCommand.trim();
    result.add(ParametersListUtil.join(List.of(myImageTag)) + command);
    return result;
  }

  private @NotNull List<List<String>> optionLines() {
    List<List<String>> lines = new ArrayList<>();
    if (!myAttachToContainer) lines.add(List.of("-d"));
    if (myPullImage != null && myPullImage != DockerAgentDeploymentConfig.PullImage.MISSING) {
      lines.add(List.of("--pull", myPullImage.name().toLowerCase(Locale.ROOT)));
    }
    if (!myContainerTag.isBlank()) lines.add(List.of("--name", myContainerTag));
    if (!myEntryPoint.isBlank()) lines.add(List.of("--entrypoint", myEntryPoint.trim()));
    if (myPublishAllPorts) lines.add(List.of("-P"));
    for (DockerPortBinding port : myPublishedPorts) {
      lines.add(List.of("-p", new DockerPortBindingImpl(port).toCommandLineString()));
    }
    for (DockerVolumeBinding volume : myVolumes) {
      lines.add(List.of("-v", new DockerVolumeBindingImpl(volume).toCommandLineString()));
    }
    for (String envVar : myEnvVars) {
      lines.add(List.of("-e", envVar));
    }
    if (myCustomRunOptions != null && !myCustomRunOptions.getArguments().isEmpty()) {
      lines.add(myCustomRunOptions.getArguments());
    }
    return lines;
  }
}
