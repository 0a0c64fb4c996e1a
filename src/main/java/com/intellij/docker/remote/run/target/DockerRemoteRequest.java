package com.intellij.docker.remote.run.target;

import com.intellij.docker.agent.DockerAgentImage;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Platform;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * What a run needs from a Docker container target: the Docker runtime to run on, the volumes to mount and the ports to
 * publish. Containers run Linux, so the target platform is Unix.
 */
public class DockerRemoteRequest implements TargetEnvironmentRequest {
  private final @NotNull RemoteDockerRuntime myDocker;
  private final @Nullable TargetEnvironmentConfiguration myConfiguration;
  private final @NotNull Set<TargetEnvironment.UploadRoot> myUploadVolumes = new LinkedHashSet<>();
  private final @NotNull Set<TargetEnvironment.DownloadRoot> myDownloadVolumes = new LinkedHashSet<>();
  private final @NotNull Set<TargetEnvironment.TargetPortBinding> myTargetPortBindings = new LinkedHashSet<>();
  private final @NotNull Set<TargetEnvironment.LocalPortBinding> myLocalPortBindings = new LinkedHashSet<>();

  public DockerRemoteRequest(@NotNull RemoteDockerRuntime docker, @Nullable TargetEnvironmentConfiguration configuration) {
    myDocker = docker;
    myConfiguration = configuration;
  }

  public @NotNull RemoteDockerRuntime getDocker() {
    return myDocker;
  }

  @Override
  public @NotNull TargetPlatform getTargetPlatform() {
    return new TargetPlatform(Platform.UNIX);
  }

  @Override
  public @Nullable TargetEnvironmentConfiguration getConfiguration() {
    return myConfiguration;
  }

  @Override
  public @NotNull Set<TargetEnvironment.UploadRoot> getUploadVolumes() {
    return myUploadVolumes;
  }

  @Override
  public @NotNull Set<TargetEnvironment.DownloadRoot> getDownloadVolumes() {
    return myDownloadVolumes;
  }

  @Override
  public @NotNull Set<TargetEnvironment.TargetPortBinding> getTargetPortBindings() {
    return myTargetPortBindings;
  }

  @Override
  public @NotNull Set<TargetEnvironment.LocalPortBinding> getLocalPortBindings() {
    return myLocalPortBindings;
  }

  /**
   * Runs from the Docker target configuration's image: the image to pull, pulled first when the engine lacks it, or the
   * image that building the target tagged. Each process of the environment runs in a new container of that image,
   * with the configuration's run options.
   */
  @Override
  public @NotNull TargetEnvironment prepareEnvironment(@NotNull TargetProgressIndicator progressIndicator) throws ExecutionException {
    if (!(myConfiguration instanceof DockerTargetEnvironmentConfiguration configuration)) {
      throw new ExecutionException(DockerBundle.message("DockerRemoteRequest.error.no.target.configuration"));
    }
    DockerTargetEnvironmentConfiguration.MyState values = configuration.getValues();
    String imageName = values.getBuildNotPull() ? values.getBuildImageConfig().getBuiltImageTag() : values.getPullImageConfig().getTagToPull();
    if (StringUtil.isEmptyOrSpaces(imageName)) {
      throw new ExecutionException(DockerBundle.message("DockerRemoteRequest.error.no.image"));
    }
    try {
      DockerAgentImage image = myDocker.findImageByNameOrId(imageName);
      if (image == null && !values.getBuildNotPull()) {
        progressIndicator.addSystemLine(DockerBundle.message("DockerRemoteRequest.pulling.image", imageName));
        myDocker.pullImage(imageName);
        image = myDocker.findImageByNameOrId(imageName);
      }
      if (image == null) {
        throw new ExecutionException(DockerBundle.message("DockerRemoteRequest.error.image.not.found", imageName));
      }
      return DockerEnvironment.create(myDocker, image, this, values.getContainerConfig().getRunCliOptions(), new ArrayList<>(),
                                      new ArrayList<>(), new ArrayList<>(), null, progressIndicator);
    }
    catch (IOException | ServerRuntimeException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }

  /**
   * Binds the host path at the container path, with the host path in '/' form, so "C:\\work" is given as "C:/work".
   */
  static @NotNull DockerVolumeBinding safeVolumeBinding(@NotNull String containerPath, @NotNull String hostPath) {
    return new DockerVolumeBindingImpl(containerPath, FileUtil.toSystemIndependentName(hostPath), false);
  }

  /**
   * A container port to publish. Its target value is the container port; its local value is the host port, known once
   * the container has started and {@link #localPortBound} is called.
   */
  static class BoundPortValue implements TargetValue<Integer> {
    private final int myContainerPort;
    private final AsyncPromise<Integer> myLocalPort = new AsyncPromise<>();

    BoundPortValue(int containerPort) {
      myContainerPort = containerPort;
    }

    int getContainerPort() {
      return myContainerPort;
    }

    DockerPortBindingImpl asDockerPortBinding() {
      DockerPortBindingImpl result = new DockerPortBindingImpl();
      result.setContainerPort(getContainerPort());
      return result;
    }

    /**
     * A port with no binding gets a null local value.
     */
    void localPortBound(@Nullable DockerPortBinding binding) {
      myLocalPort.setResult(binding == null ? null : binding.getHostPort());
    }

    @Override
    public @NotNull Promise<Integer> getLocalValue() {
      return myLocalPort;
    }

    @Override
    public @NotNull Promise<Integer> getTargetValue() {
      return Promises.resolvedPromise(getContainerPort());
    }
  }
}
