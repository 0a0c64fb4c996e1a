/*
 * Runs a targeted command line inside a Docker container made from an agent image. The static
 * create factory turns a request's upload roots, download roots and port bindings into Docker
 * volume and port settings. It appends them to the caller's collections and records the resolved
 * mappings in this object's maps. createProcess then picks free host ports, describes the
 * container through an anonymous deployment config, and starts the container inline or on a pooled
 * thread. It returns an exec process attached to that container. shutdown removes the container
 * only when a --rm option was held back because the request has download volumes.
 */
package com.intellij.docker.remote.run.target;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentImage;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.docker.utils.DockerNetworkUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.target.HostPort;
import com.intellij.execution.target.ResolvedPortBinding;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.DeferredRemoteProcess;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.net.NetUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DockerEnvironment extends TargetEnvironment {
  private static final Logger LOG = Logger.getInstance(DockerEnvironment.class);
  /**
   * The user name and the uid both count as root in isUserMightLackSufficientPrivileges, and the
   * ownership-changing container runs as ROOT_USER.
   */
  private static final String ROOT_USER = "root";
  private static final String ROOT_UID = "0";
  /**
   * Used only in the resolved target port bindings, as local side localhost and container side
   * 0.0.0.0.
   */
  private static final String LOCALHOST = "localhost";
  private static final String INADDR_ANY = "0.0.0.0";

  private final @NotNull DockerAgentImage myAgentImage;
  /**
   * The constructor stores this reference, and create adds upload and download bindings to the
   * same collection after construction, so the deployment config sees those additions.
   */
  private final @NotNull Collection<DockerVolumeBinding> myVolumeBindings;
  private final @NotNull List<DockerVolumesFrom> myVolumesFromList;
  /**
   * Same sharing as the volume bindings: create appends one BoundPortValue per target port binding
   * to this list after the constructor has stored it.
   */
  private final @NotNull List<DockerRemoteRequest.BoundPortValue> myPortBindings;
  /**
   * May be null; when present, its entries are written over the command line's variables with the
   * same keys.
   */
  private final @Nullable Map<String, String> myEnvironmentVariables;
  private final @NotNull String myRunCliOptions;
  private final @NotNull Map<UploadRoot, UploadableVolume> myUploadVolumes = new HashMap<>();
  private final @NotNull Map<DownloadRoot, DownloadableVolume> myDownloadVolumes = new HashMap<>();
  private final @NotNull Map<TargetPortBinding, ResolvedPortBinding> myTargetPortBindings = new HashMap<>();
  private final @NotNull Map<LocalPortBinding, ResolvedPortBinding> myLocalPortBindings = new HashMap<>();
  /**
   * Set by createProcess and read both by getCustomRunOptions, to strip --rm, and by shutdown, to
   * remove the container itself.
   */
  private boolean myDeferContainerRemovalUntilShutdown;
  /**
   * Assigned in doCreateDockerProcess once the container exists, and cleared by shutdown.
   */
  private @Nullable RemoteDockerApplicationRuntime myContainer;

  DockerEnvironment(@NotNull DockerAgentImage image,
                    @NotNull DockerRemoteRequest request,
                    @NotNull String options,
                    @NotNull Collection<DockerVolumeBinding> volumeBindings,
                    @NotNull List<DockerVolumesFrom> dockerVolumesFromList,
                    @NotNull List<DockerRemoteRequest.BoundPortValue> ports,
                    @Nullable Map<String, String> envs) {
    super(request);
    myAgentImage = image;
    myRunCliOptions = options;
    myVolumeBindings = volumeBindings;
    myVolumesFromList = dockerVolumesFromList;
    myPortBindings = ports;
    myEnvironmentVariables = envs;
  }

  /**
   * The getters return read-only views of maps that are filled only during create.
   */
  @Override
  public @NotNull Map<UploadRoot, UploadableVolume> getUploadVolumes() {
    return Collections.unmodifiableMap(myUploadVolumes);
  }

  public @NotNull Map<DownloadRoot, DownloadableVolume> getDownloadVolumes() {
    return Collections.unmodifiableMap(myDownloadVolumes);
  }

  public @NotNull Map<TargetPortBinding, ResolvedPortBinding> getTargetPortBindings() {
    return Collections.unmodifiableMap(myTargetPortBindings);
  }

  public @NotNull Map<LocalPortBinding, ResolvedPortBinding> getLocalPortBindings() {
    return Collections.unmodifiableMap(myLocalPortBindings);
  }

  public @NotNull TargetPlatform getTargetPlatform() {
    return getRequest().getTargetPlatform();
  }

  @Override
  public void shutdown() {
    // The container is copied into a local because the field is nulled right below, while the
    // removal lambda runs later on a pooled thread.
    if (myDeferContainerRemovalUntilShutdown && myContainer != null) {
      RemoteDockerApplicationRuntime container = myContainer;
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        container.removeContainer();
      });
    }
    // Cleared whether or not removal was deferred, so getContainerRuntime returns null after
    // shutdown.
    myContainer = null;
  }

  @Nullable
  public RemoteDockerApplicationRuntime getContainerRuntime() {
    return myContainer;
  }


  @Override
  public @NotNull Process createProcess(@NotNull TargetedCommandLine commandLine,
                                        @NotNull ProgressIndicator indicator) throws ExecutionException {

    try {

      final String[] resolvedCommand = ArrayUtil.toStringArray(commandLine.collectCommandsSynchronously());
      commandLine.getInputFilePath();
      // An empty working directory becomes null.
      final String workingDirectory = StringUtil.nullize(commandLine.getWorkingDirectory());
      // Free local ports are chosen here, before the container exists, so they can be passed as
      // host ports.
      final List<DockerPortBinding> portBindings = getPortBindings();
      // Indexes bindings by container port. If two bindings share a container port, the merge
      // function keeps the later one. Example: two bindings for 8080 leave only the second.
      Map<Integer, DockerPortBinding> actualPortMappings = portBindings.stream().collect(Collectors.toMap(DockerPortBinding::getContainerPort,
                                                                                                         binding -> binding,
                                                                                                         (oldValue, newValue) -> newValue,
                                                                                                         () -> new HashMap<>()));


      Map<String, String> environmentVariables = commandLine.getEnvironmentVariables();
      // putAll writes into the map the command line returned, overriding matching keys, e.g. PATH
      // from the request's envs wins.
      if (myEnvironmentVariables != null) {
        environmentVariables.putAll(myEnvironmentVariables);
      }
      // Blank options give an empty list; otherwise the string is split into separate arguments by
      // ParametersListUtil.parse.
      final List<String> runCliOptionsList = StringUtil.isEmptyOrSpaces(myRunCliOptions) ? new ArrayList<>() : ParametersListUtil.parse(myRunCliOptions);
      // True only when the request has download volumes and the options contain --rm or -rm.
      // Example: "--rm -e A=1" with one download root gives true, and the same options with no
      // download roots give false.
      myDeferContainerRemovalUntilShutdown = !getRequest().getDownloadVolumes().isEmpty() &&
                                             ContainerUtil.exists(RM_OPTION_ALTERNATIVES(), runCliOptionsList::contains);


      // An anonymous config that captures the locals computed above; its getters supply the
      // container's settings when the container is created.
      DockerAgentDeploymentConfig deployConfig = new DockerAgentDeploymentConfig() {
        @Override
        public String[] getImageTags() {
          return new String[]{myAgentImage.getImageId()};
        }

        @Override
        public boolean withTty() {
          // A TTY is requested exactly when the command line carries PTY options.
          return commandLine.getPtyOptions() != null;
        }

        @Override
        public DockerPortBinding[] getPortBindings() {
          // The host ports in these bindings were already assigned by getPortBindings.
          DockerPortBinding[] result = portBindings.toArray(DockerPortBinding[]::new);
          if (LOG.isDebugEnabled()) {
            // Only bindings that are DockerPortBindingImpl appear in this debug line; others are
            // filtered out of the log but still returned.
            LOG.debug("ports: " + Stream.of(result)
              .map(next -> ObjectUtils.tryCast(next, DockerPortBindingImpl.class))
              .filter(Objects::nonNull)
              .map(DockerPortBindingImpl::toCommandLineString)
              .map(DockerEnvironment::quote)
              .collect(Collectors.joining(",\n\t")));
          }

          return result;
        }

        @Override
        public DockerEnvVar[] getEnvVars() {
          // Built from the merged map, so the request's envs are included.
          return environmentVariables.entrySet()
            .stream()
            .map(e -> new DockerEnvVarImpl(e.getKey(), e.getValue()))
            .toArray(DockerEnvVar[]::new);
        }

        @Override
        public String getWorkingDir() {
          return workingDirectory;
        }

        @Override
        public DockerVolumeBinding[] getVolumeBindings() {
          if (LOG.isDebugEnabled()) {
            LOG.debug("volumes: " + myVolumeBindings.stream()
              .map(next -> ((DockerVolumeBindingImpl)next).toCommandLineString())
              .map(DockerEnvironment::quote)
              .collect(Collectors.joining(",\n\t")));
          }
          return myVolumeBindings.toArray(new DockerVolumeBinding[0]);
        }

        @Override
        public DockerVolumesFrom[] getVolumesFrom() {
          if (LOG.isDebugEnabled()) {
            LOG.debug("volumes from: " + myVolumesFromList.stream()
              .map(DockerEnvironment::getVolumesFromStringPresentation)
              .collect(Collectors.joining(",\n\t")));
          }
          return myVolumesFromList.toArray(new DockerVolumesFrom[0]);
        }

        @Override
        public String[] getCommand() {
          if (LOG.isDebugEnabled()) {
            LOG.debug("command: " + Stream.of(resolvedCommand)
              .map(DockerEnvironment::quote)
              .collect(Collectors.joining()));
          }
          return resolvedCommand;
        }

        @Override
        public String sourceType() {
          return DockerAgentSourceType.IMAGE.name();
        }

        @Override
        public String[] getCustomRunOptions() {
          List<String> result = new ArrayList<>();

          // The seccomp option is always added first, ahead of the user's options.
          result.add("--security-opt=seccomp:unconfined");
          // When removal is deferred, each --rm spelling is taken out of the user's options so the
          // container survives until shutdown, which then removes it.
          if (myDeferContainerRemovalUntilShutdown) {
            for (String nextRm : RM_OPTION_ALTERNATIVES()) {
              runCliOptionsList.remove(nextRm);
            }
          }
          result.addAll(runCliOptionsList);
          if (LOG.isDebugEnabled()) {
            LOG.debug("effective cli options: " + result.stream()
              .map(DockerEnvironment::quote)
              .collect(Collectors.joining(",\n\t")));
            LOG.debug("deferred --rm: " + myDeferContainerRemovalUntilShutdown);
          }

          return ArrayUtil.toStringArray(result);
        }


        @Override
        public boolean isCreateContainerOnly() {
          return true;
        }
      };

      // On the dispatch thread, creation and start run on a pooled thread, and a
      // DeferredRemoteProcess wraps the pending promise, so this call returns without waiting. On
      // any other thread the work runs inline.
      if (ApplicationManager.getApplication().isDispatchThread()) {
        return new DeferredRemoteProcess(runAsync(() -> doCreateDockerProcess(actualPortMappings, deployConfig)));
      }
      else {

        return doCreateDockerProcess(actualPortMappings, deployConfig);
      }
    }
    catch (RemoteSdkException | IOException | ServerRuntimeException e) {
      // The checked failures of creation and startup are wrapped in an ExecutionException carrying
      // the original message. ExecutionException itself passes through unwrapped.
      throw new ExecutionException(DockerBundle.message("DockerEnvironment.cant.run.process", e.getMessage()), e);
    }
  }

  private @NotNull RemoteProcess doCreateDockerProcess(@NotNull Map<Integer, DockerPortBinding> actualPortMappings,
                                                       @NotNull DockerAgentDeploymentConfig deployConfig)
    throws ExecutionException, IOException, ServerRuntimeException {
    // The request is cast to DockerRemoteRequest to reach its Docker runtime. The container is
    // created from deployConfig, and only then started and attached.
    myContainer = RemoteDockerApplicationRuntime.createWithPullImage(((DockerRemoteRequest)getRequest()).getDocker(), deployConfig);
    myContainer.startAndAttach();


    // The returned process is bound to the container just started.
    RemoteProcess result = DockerExecProcess.Factory.newProcess(myContainer, false);

    // After startup, each port value learns its local binding, looked up by container port. Every
    // value has an entry, since the map was built from this same list.
    myPortBindings.forEach(portValue -> portValue.localPortBound(actualPortMappings.get(portValue.getContainerPort())));

    return result;
  }

  /**
   * Returns at once; the callable's result, or any Throwable it throws, completes the promise from
   * a pooled thread.
   */
  private static @NotNull <T> AsyncPromise<T> runAsync(@NotNull Callable<T> callable) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        T result = callable.call();
        promise.setResult(result);
      }
      catch (Throwable t) {
        promise.setError(t);
      }
    });
    return promise;
  }

  /**
   * A new array is returned on each call.
   */
  private static @NotNull String @NotNull [] RM_OPTION_ALTERNATIVES() {
    return new String[]{"--rm", "-rm"};
  }

  @Contract(pure = true)
  private static @NotNull String quote(String text) {
    return "`" + text + "`";
  }

  private @NotNull List<@NotNull DockerPortBinding> getPortBindings() throws IOException {
    // With no port requests, no socket ports are probed.
    if (myPortBindings.isEmpty()) return Collections.emptyList();

    // One free port per request is fetched in a single call, e.g. three requests give three ports.
    final int[] localPorts = NetUtils.findAvailableSocketPorts(myPortBindings.size());
    int idx = 0;
    List<DockerPortBinding> result = new ArrayList<>(localPorts.length);
    for (DockerRemoteRequest.BoundPortValue nextPortRequest : myPortBindings) {
      final DockerPortBindingImpl nextBinding = nextPortRequest.asDockerPortBinding();
      // A binding that already has a host port keeps it, as target port bindings from create
      // always do; its reserved port goes unused. idx still advances, so port i stays paired with
      // request i.
      if (nextBinding.getHostPort() == null) {
        nextBinding.setHostPort(localPorts[idx]);
      }
      result.add(nextBinding);
      idx++;
    }
    return result;
  }

  /**
   * Builds the environment, then resolves each group of request bindings in turn. It mutates the
   * caller's volumeBindings and ports collections, which the new environment also holds. It may
   * run chown containers for download volumes before any process is created.
   */
  @NotNull
  static DockerEnvironment create(@NotNull RemoteDockerRuntime docker,
                                  @NotNull DockerAgentImage image,
                                  @NotNull DockerRemoteRequest request,
                                  @NotNull String options,
                                  @NotNull Collection<DockerVolumeBinding> volumeBindings,
                                  @NotNull List<DockerVolumesFrom> volumesFromList,
                                  @NotNull List<DockerRemoteRequest.BoundPortValue> ports,
                                  @Nullable Map<String, String> envs,
                                  @NotNull TargetProgressIndicator progressIndicator
  )
    throws IOException, ServerRuntimeException, ExecutionException {

    DockerEnvironment dockerEnvironment = new DockerEnvironment(image, request, options, volumeBindings, volumesFromList, ports, envs);

    for (UploadRoot uploadRoot : request.getUploadVolumes()) {
      String targetRootPath;

      // A persistent root uses its absolute path. A temporary one goes under its parent directory
      // plus a random UUID, with /tmp as the parent when blank, e.g. "" gives "/tmp/<uuid>".
      if (uploadRoot.getTargetRootPath() instanceof TargetPath.Persistent) {
        targetRootPath = ((TargetPath.Persistent)uploadRoot.getTargetRootPath()).getAbsolutePath();
      }
      else {
        TargetPath.Temporary targetPath = (TargetPath.Temporary)uploadRoot.getTargetRootPath();
        String parentPath = StringUtil.isEmptyOrSpaces(targetPath.getParentDirectory()) ? "/tmp" : targetPath.getParentDirectory();
        targetRootPath = parentPath + "/" + UUID.randomUUID();
      }
      // The local absolute path is mounted at the chosen container path, and the mounted volume
      // records both ends for later path mapping.
      volumeBindings.add(DockerRemoteRequest.safeVolumeBinding(targetRootPath, uploadRoot.getLocalRootPath().toAbsolutePath().toString()));
      dockerEnvironment.myUploadVolumes.put(uploadRoot, new DockerMountedVolume(uploadRoot.getLocalRootPath(), targetRootPath));
    }

    if (!request.getDownloadVolumes().isEmpty()) {
      // The image user, if set, is shown in the progress output and decides below whether volume
      // ownership must be changed.
      @NlsSafe String user = image.getUser();
      if (user != null) {
        progressIndicator.addSystemLine(DockerBundle.message("DockerEnvironment.docker.image.user.0", user));
      }
      for (DownloadRoot downloadRoot : request.getDownloadVolumes()) {
        Path localRootPath;
        // A download root without a local path gets a fresh temporary directory whose name starts
        // with "intellij-target.".
        if (downloadRoot.getLocalRootPath() != null) {
          localRootPath = downloadRoot.getLocalRootPath().toAbsolutePath();
        }
        else {
          localRootPath = FileUtil.createTempDirectory("intellij-target.", "", true).toPath();
        }

        String targetRootPath;
        if (downloadRoot.getTargetRootPath() instanceof TargetPath.Persistent) {
          targetRootPath = ((TargetPath.Persistent)downloadRoot.getTargetRootPath()).getAbsolutePath();
        }
        else {
          assert downloadRoot.getTargetRootPath() instanceof TargetPath.Temporary;
          // Unlike upload roots, a temporary download root is always placed under /tmp; no parent
          // directory is consulted.
          targetRootPath = "/tmp/" + UUID.randomUUID();
        }

        final DockerVolumeBinding dockerJavaBinding;
        // A persistent id names the volume, with slashes replaced by underscores, e.g. "cache/m2"
        // gives "cache_m2". It is chowned when the image user is not root.
        if (downloadRoot.getPersistentId() != null) {
          String volumeName = downloadRoot.getPersistentId().replace('/', '_');
          dockerJavaBinding = new DockerVolumeBindingImpl(targetRootPath, volumeName, false);
          if (isUserMightLackSufficientPrivileges(user)) {
            changeOwnershipOfVolume(user, request.getDocker(), image, volumeName, targetRootPath, progressIndicator);
          }
        }
        else {
          // Without a persistent id, a non-root user gets a randomly named volume so that chown
          // has a named volume to target. Otherwise the binding passes a null volume name.
          if (isUserMightLackSufficientPrivileges(user)) {
            String volumeName = generateRandomVolumeName();
            dockerJavaBinding = new DockerVolumeBindingImpl(targetRootPath, volumeName, false);
            changeOwnershipOfVolume(user, request.getDocker(), image, volumeName, targetRootPath, progressIndicator);
          }
          else {
            dockerJavaBinding = new DockerVolumeBindingImpl(targetRootPath, null, false);
          }
        }
        volumeBindings.add(dockerJavaBinding);
        // The download volume keeps a reference to this environment along with both paths.
        dockerEnvironment.myDownloadVolumes.put(downloadRoot, new DockerDownloadVolume(dockerEnvironment, localRootPath, targetRootPath));
      }
    }

    for (TargetPortBinding targetPortBinding : request.getTargetPortBindings()) {
      int localPort;
      // A missing local port is replaced by a free socket port found now.
      if (targetPortBinding.getLocal() == null) {
        localPort = NetUtils.findAvailableSocketPort();
      }
      else {
        localPort = targetPortBinding.getLocal();
      }
      int targetPort = targetPortBinding.getTarget();
      // This port value always reports the chosen local port as its host port, so getPortBindings
      // leaves it unchanged. Its local value is an already-resolved promise.
      ports.add(new DockerRemoteRequest.BoundPortValue(targetPort) {
                  @Override
                  int getContainerPort() {
                    return targetPort;
                  }

                  @Override
                  DockerPortBindingImpl asDockerPortBinding() {
                    final DockerPortBindingImpl result = super.asDockerPortBinding();
                    result.setHostPort(localPort);
                    return result;
                  }

                  public Promise<Integer> getLocalValue() {
                    return Promises.resolvedPromise(localPort);
                  }
                }
      );
      dockerEnvironment.myTargetPortBindings.put(targetPortBinding,
                                                 new ResolvedPortBinding(new HostPort(LOCALHOST, localPort),
                                                                         new HostPort(INADDR_ANY, targetPort)));
    }

    if (!request.getLocalPortBindings().isEmpty()) {
      DockerCloudConfiguration dockerCloudConfiguration = docker.getAccount();
      // The host address is computed once for all local port bindings from the Docker account's
      // configuration.
      String hostAddress = DockerNetworkUtil.getHostAddress(dockerCloudConfiguration);
      for (LocalPortBinding localPortBinding : request.getLocalPortBindings()) {
        // Only same-port bindings are supported: a target set and different from the local port
        // throws. Example: local 5005 with no target resolves to the Docker network interface on
        // 5005 and the host address on 5005.
        if (localPortBinding.getTarget() != null && localPortBinding.getTarget() != localPortBinding.getLocal()) {
          throw new UnsupportedOperationException("TCP proxy is not implemented.");
        }
        else {
          int localPort = localPortBinding.getLocal();
          HostPort localHostPort = new HostPort(DockerNetworkUtil.getDockerNetworkInterface(dockerCloudConfiguration), localPort);
          HostPort targetHostPort = new HostPort(hostAddress, localPort);
          dockerEnvironment.myLocalPortBindings.put(localPortBinding, new ResolvedPortBinding(localHostPort, targetHostPort));
        }
      }
    }
    return dockerEnvironment;
  }

  @Contract(value = "null -> false", pure = true)
  private static boolean isUserMightLackSufficientPrivileges(@Nullable String user) {
    // False for null, blank, "root", "root:<group>", "0" and "0:<group>"; any other user gives
    // true. Example: "1000:1000" gives true, "0:0" gives false.
    return !StringUtil.isEmptyOrSpaces(user) && !user.equals(ROOT_USER) && !user.startsWith(ROOT_USER + ":") && !user.equals(ROOT_UID) &&
           !user.startsWith(ROOT_UID + ":");
  }

  private static @NotNull String generateRandomVolumeName() {
    return UUID.randomUUID().toString();
  }

  /**
   * Runs a one-off container from the same image as root with an empty entrypoint. The named
   * volume is mounted at containerPath, and the container runs chown -R user containerPath. A
   * failed run throws an ExecutionException naming the image id.
   */
  private static void changeOwnershipOfVolume(@NotNull String user,
                                              @NotNull RemoteDockerRuntime dockerRuntime,
                                              @NotNull DockerAgentImage dockerAgentImage,
                                              @NotNull String volumeName,
                                              @NotNull String containerPath,
                                              @NotNull TargetProgressIndicator progressIndicator)
    throws IOException, ServerRuntimeException, ExecutionException {
    String imageId = dockerAgentImage.getImageId();
    progressIndicator.addSystemLine(DockerBundle.message("DockerEnvironment.changing.the.ownership.of.the.named.volume.0", volumeName));
    VolumesBuilder volumesBuilder = VolumesBuilder.builder().addBoundVolume(containerPath, volumeName);
    DockerAgentDeploymentConfigImpl config =
      new DockerAgentDeploymentConfigImpl(imageId, volumesBuilder.build()).withUser(ROOT_USER)
        .withEntrypoint(ArrayUtilRt.EMPTY_STRING_ARRAY)
        .withCommand("chown", "-R", user, containerPath);
    RemoteDockerApplicationRuntime applicationRuntime = RemoteDockerApplicationRuntime.create(dockerRuntime, config);
    ProcessOutput output = applicationRuntime.startAndGetOutput();
    if (!output.checkSuccess(LOG)) {
      throw new ExecutionException(DockerBundle.message("DockerEnvironment.failed.to.change.ownership.of.volume", imageId));
    }
  }

  /**
   * Formats a volumes-from entry for the debug log, adding ":ro" when read-only, e.g. container
   * "abc" read-only gives "abc:ro".
   */
  private static @NotNull String getVolumesFromStringPresentation(@NotNull DockerVolumesFrom volumesFrom) {
    if (volumesFrom.isReadOnly()) {
      return volumesFrom.getContainerId() + ":ro";
    }
    else {
      return volumesFrom.getContainerId();
    }
  }
}
