/*
 * Gathers what a run asks of a Docker Compose target, then builds the DockerComposeEnvironment
 * from it in prepareEnvironment, so every root and binding must be added before that call. The
 * file list, service and project name are read from the configuration each time, not copied.
 * prepareEnvironment checks the file list and service, turns each upload root into a bind volume
 * and each download root into a download volume with a local folder, resolves target paths through
 * resolve, and gives each port binding a host address and a container address.
 */
package com.intellij.docker.remote.compose.target;

import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Platform;
import com.intellij.execution.target.HostPort;
import com.intellij.execution.target.ResolvedPortBinding;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.NetUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a run needs from a Docker Compose target: the connection's runtime, the compose files, service and project
 * name of the configuration, the volumes to mount and the ports to publish. Service containers run Linux, so the
 * target platform is Unix.
 */
public class DockerComposeEnvironmentRequest implements TargetEnvironmentRequest {
  /**
   * Host side of every resolved binding, so each local end a run sees is a loopback address.
   */
  private static final String LOCALHOST = "127.0.0.1";
  /**
   * The wildcard address, standing for all interfaces, used as the container side of target port
   * bindings.
   */
  private static final String INADDR_ANY = "0.0.0.0";

  private final @NotNull RemoteDockerRuntime myDockerRuntime;
  private final @NotNull DockerComposeTargetEnvironmentConfiguration myConfiguration;
  private final @Nullable Project myProject;
  private @Nullable SharedVolume mySharedVolume;
  /**
   * Linked sets keep the order in which roots and bindings are added and ignore one equal to an
   * entry already held; the getters hand out these live sets for callers to fill.
   */
  private final @NotNull Set<TargetEnvironment.UploadRoot> myUploadVolumes = new LinkedHashSet<>();
  private final @NotNull Set<TargetEnvironment.DownloadRoot> myDownloadVolumes = new LinkedHashSet<>();
  private final @NotNull Set<TargetEnvironment.TargetPortBinding> myTargetPortBindings = new LinkedHashSet<>();
  private final @NotNull Set<TargetEnvironment.LocalPortBinding> myLocalPortBindings = new LinkedHashSet<>();

  public DockerComposeEnvironmentRequest(@NotNull RemoteDockerRuntime dockerRuntime,
                                         @NotNull DockerComposeTargetEnvironmentConfiguration configuration,
                                         @Nullable Project project) {
    myDockerRuntime = dockerRuntime;
    myConfiguration = configuration;
    myProject = project;
  }

  public @NotNull RemoteDockerRuntime getDockerRuntime() {
    return myDockerRuntime;
  }

  @Override
  public @NotNull DockerComposeTargetEnvironmentConfiguration getConfiguration() {
    return myConfiguration;
  }

  public @NotNull List<String> getConfigurationFiles() {
    return myConfiguration.getConfigurationFiles();
  }

  public @Nullable String getServiceName() {
    return myConfiguration.getServiceName();
  }

  /**
   * Blank or whitespace-only names read as null, so callers need to test only for null.
   */
  public @Nullable String getProjectName() {
    return StringUtil.nullize(myConfiguration.getProjectName(), true);
  }

  /**
   * A path of an image that the service gets through a named volume, or null for none.
   */
  public @Nullable SharedVolume getSharedVolume() {
    return mySharedVolume;
  }

  public void setSharedVolume(@Nullable SharedVolume sharedVolume) {
    mySharedVolume = sharedVolume;
  }

  @Override
  public @NotNull TargetPlatform getTargetPlatform() {
    // Unix whatever the host is, matching the forward slashes that resolve builds target paths
    // with.
    return new TargetPlatform(Platform.UNIX);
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
   * Upload roots are bind-mounted, download roots become named volumes, target ports are published on free local
   * ports (or the local port asked for). Local ports are reached from the service at the same port.
   */
  @Override
  public @NotNull TargetEnvironment prepareEnvironment(@NotNull TargetProgressIndicator progressIndicator) throws ExecutionException {
    // Both checks come before any temp folder or port is taken, so a missing file list or service
    // fails with nothing to undo.
    if (getConfigurationFiles().isEmpty()) {
      throw new ExecutionException(DockerBundle.message("DockerComposeEnvironmentRequest.error.no.configuration.files"));
    }
    if (StringUtil.isEmptyOrSpaces(getServiceName())) {
      throw new ExecutionException(DockerBundle.message("DockerComposeEnvironmentRequest.error.no.service"));
    }
    // Each map keeps the order of its source set.
    Map<TargetEnvironment.UploadRoot, DockerComposeEnvironment.DockerComposeBindVolume> uploadVolumes = new LinkedHashMap<>();
    for (TargetEnvironment.UploadRoot uploadRoot : myUploadVolumes) {
      String targetRoot = resolve(uploadRoot.getTargetRootPath());
      uploadVolumes.put(uploadRoot, new DockerComposeEnvironment.DockerComposeBindVolume(uploadRoot.getLocalRootPath().toAbsolutePath(), targetRoot));
    }
    Map<TargetEnvironment.DownloadRoot, DockerComposeEnvironment.DockerComposeDownloadVolume> downloadVolumes = new LinkedHashMap<>();
    for (TargetEnvironment.DownloadRoot downloadRoot : myDownloadVolumes) {
      Path localRoot;
      try {
        // A download root without a local folder gets a fresh temporary directory with the
        // intellij-target. prefix; an IOException from making it becomes an ExecutionException.
        localRoot = downloadRoot.getLocalRootPath() != null
                    ? downloadRoot.getLocalRootPath().toAbsolutePath()
                    : FileUtil.createTempDirectory("intellij-target.", "", true).toPath();
      }
      catch (IOException e) {
        throw new ExecutionException(e.getMessage(), e);
      }
      String targetRoot = resolve(downloadRoot.getTargetRootPath());
      downloadVolumes.put(downloadRoot, new DockerComposeEnvironment.DockerComposeDownloadVolume(this, localRoot, targetRoot));
    }
    Map<TargetEnvironment.TargetPortBinding, ResolvedPortBinding> targetPortBindings = new LinkedHashMap<>();
    int[] freePorts;
    try {
      // Asks for one free port per target binding, including those that name their own local port,
      // so positions in the array line up with the set's order.
      freePorts = NetUtils.findAvailableSocketPorts(myTargetPortBindings.size());
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
    int idx = 0;
    for (TargetEnvironment.TargetPortBinding binding : myTargetPortBindings) {
      int localPort = binding.getLocal() != null ? binding.getLocal() : freePorts[idx];
      idx++;
      targetPortBindings.put(binding, new ResolvedPortBinding(new HostPort(LOCALHOST, localPort), new HostPort(INADDR_ANY, binding.getTarget())));
    }
    Map<TargetEnvironment.LocalPortBinding, ResolvedPortBinding> localPortBindings = new LinkedHashMap<>();
    for (TargetEnvironment.LocalPortBinding binding : myLocalPortBindings) {
      // Only identity mappings are supported, as for a Docker container target.
      if (binding.getTarget() != null && binding.getTarget() != binding.getLocal()) {
        // Example: local 8000 with target 8000, or with no target, passes; local 8000 with target
        // 9000 throws.
        throw new UnsupportedOperationException("TCP proxy is not implemented.");
      }
      // Both ends are the loopback address at the same port, so the service reaches the host's
      // port under its own number.
      localPortBindings.put(binding, new ResolvedPortBinding(new HostPort(LOCALHOST, binding.getLocal()),
                                                             new HostPort(LOCALHOST, binding.getLocal())));
    }
    return new DockerComposeEnvironment(this, myProject, uploadVolumes, downloadVolumes, localPortBindings, targetPortBindings, null);
  }

  /**
   * A temporary path is a new folder under its parent (/tmp when blank).
   */
  private static @NotNull String resolve(@NotNull TargetEnvironment.TargetPath targetPath) {
    // A persistent path is used as given, already absolute on the target.
    if (targetPath instanceof TargetEnvironment.TargetPath.Persistent persistent) {
      return persistent.getAbsolutePath();
    }
    String parentDirectory = ((TargetEnvironment.TargetPath.Temporary)targetPath).getParentDirectory();
    // Example: a temporary path with a blank parent gives /tmp/ followed by a random UUID, so each
    // call yields a different folder.
    return (StringUtil.isEmptyOrSpaces(parentDirectory) ? "/tmp" : parentDirectory) + "/" + UUID.randomUUID();
  }
}
