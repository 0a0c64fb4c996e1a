/*
 * Converts container settings in both directions between the agent's own settings types and
 * docker-java's CreateContainerCmd model. One constructor copies each getter of another
 * DockerAgentContainerConfig and reads the SELinux volume-labelling flag from an optional advanced
 * settings provider. The other decodes a CreateContainerCmd, taking host-level values from its
 * HostConfig when there is one and null otherwise. Every field is final, so an instance is a fixed
 * snapshot. The public createCmd* methods rebuild docker-java arrays from the stored agent values,
 * to be put into a create command.
 */
package com.intellij.docker.agent.impl;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.model.AccessMode;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.InternetProtocol;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.PortBinding;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.SELContext;
import com.github.dockerjava.api.model.Volume;
import com.github.dockerjava.api.model.VolumesFrom;
import com.intellij.docker.agent.settings.DockerAgentAdvancedSettingsProvider;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLabelImpl;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.intellij.docker.agent.util.DockerUtil.mapArray;

/**
 * @see DockerAgentContainerConfig
 */
class DockerAgentContainerConfigImpl implements DockerAgentContainerConfig {
  private static final Logger LOG = LoggerFactory.getLogger(DockerAgentContainerConfigImpl.class);
  /**
   * Empty defaults let createAgentVolumeBindings loop without null checks when the command has no
   * binds or no volumes.
   */
  private static final Bind[] NO_BINDS = new Bind[0];
  private static final Volume[] NO_VOLUMES = new Volume[0];

  private final String[] myCommand;
  private final String[] myEntrypoint;
  private final Boolean myPublishAllPorts;
  private final DockerPortBinding[] myPortBindings;
  private final Integer[] myExposedPorts;
  private final DockerLink[] myLinks;
  private final DockerVolumeBinding[] myVolumeBindings;
  private final DockerEnvVar[] myEnvVars;
  private final String myWorkingDir;
  private final DockerVolumesFrom[] myVolumesFrom;
  private final Boolean myNetworkDisabled;
  private final String myNetworkMode;
  private final String[] myExtraHosts;
  private final String myContainerName;
  private final String myUser;
  private final DockerLabel[] myLabels;
  private final Boolean myStdinOnce;
  /**
   * Decides whether createCmdVolumeBindings requests the shared SELinux context on host binds; it
   * is false unless the advanced settings provider turns it on.
   */
  private final Boolean myUseSELinuxLabels;
  /**
   * The command this config was read from, or whatever the source config reported; returned
   * unchanged by getContainerCmdConfig.
   */
  private final CreateContainerCmd myCmdConfig;

  DockerAgentContainerConfigImpl(DockerAgentContainerConfig source,
                                 @Nullable DockerAgentAdvancedSettingsProvider advancedSettingsProvider) {
    myCmdConfig = source.getContainerCmdConfig();
    myCommand = source.getCommand();
    myEntrypoint = source.getEntrypoint();
    myPortBindings = source.getPortBindings();
    myPublishAllPorts = source.getPublishAllPorts();
    myExposedPorts = source.getExposedPorts();
    myLinks = source.getLinks();
    myVolumeBindings = source.getVolumeBindings();
    myEnvVars = source.getEnvVars();
    myWorkingDir = source.getWorkingDir();
    myVolumesFrom = source.getVolumesFrom();
    myNetworkDisabled = source.getNetworkDisabled();
    myNetworkMode = source.getNetworkMode();
    myExtraHosts = source.getExtraHosts();
    myContainerName = source.getContainerName();
    myUser = source.getUser();
    myLabels = source.getLabels();
    myStdinOnce = source.getStdinOnce();

    if (advancedSettingsProvider != null) {
      // This is the only place the SELinux volume-labelling option is read; without a provider the
      // flag stays off.
      myUseSELinuxLabels = advancedSettingsProvider.getBoolean("docker.selinux.label.volumes");
    }
    else {
      myUseSELinuxLabels = false;
    }
  }

  DockerAgentContainerConfigImpl(CreateContainerCmd cmd) {
    myCmdConfig = cmd;
    myCommand = cmd.getCmd();

    // Wrapping the host config lets each host-level field fall back to null when the command
    // carries no HostConfig, instead of failing.
    Optional<HostConfig> hostConfig = Optional.ofNullable(cmd.getHostConfig());
    myEntrypoint = cmd.getEntrypoint();
    myPublishAllPorts = hostConfig.map(HostConfig::getPublishAllPorts).orElse(null);
    myPortBindings = createAgentPortBindings(hostConfig.map(HostConfig::getPortBindings).orElse(null));
    myExposedPorts = createAgentExposedPorts(cmd.getExposedPorts());
    myLinks = createAgentLinks(hostConfig.map(HostConfig::getLinks).orElse(null));
    myVolumeBindings = createAgentVolumeBindings(hostConfig.map(HostConfig::getBinds).orElse(null),
                                                 cmd.getVolumes());
    myEnvVars = createAgentEnvVars(cmd.getEnv());
    myWorkingDir = cmd.getWorkingDir();
    myVolumesFrom = createAgentVolumesFrom(hostConfig.map(HostConfig::getVolumesFrom).orElse(null));
    myNetworkDisabled = cmd.isNetworkDisabled();
    myNetworkMode = hostConfig.map(HostConfig::getNetworkMode).orElse(null);
    myExtraHosts = hostConfig.map(HostConfig::getExtraHosts).orElse(null);
    myContainerName = cmd.getName();
    myUser = cmd.getUser();
    myLabels = createAgentLabels(cmd.getLabels());
    myStdinOnce = cmd.isStdInOnce();

    // There is no settings provider on this path, so configs decoded from a command never apply
    // SELinux labels.
    myUseSELinuxLabels = false;
  }

  @Override
  public String[] getEntrypoint() {
    return myEntrypoint;
  }

  @Override
  public String[] getCommand() {
    return myCommand;
  }

  @Override
  public String getContainerName() {
    return myContainerName;
  }

  @Override
  public String getUser() {
    return myUser;
  }

  @Override
  public DockerLabel[] getLabels() {
    return myLabels;
  }

  @Override
  public DockerVolumesFrom[] getVolumesFrom() {
    return myVolumesFrom;
  }

  @Override
  public String getNetworkMode() {
    return myNetworkMode;
  }

  @Override
  public String[] getExtraHosts() {
    return myExtraHosts;
  }

  @Override
  public String getWorkingDir() {
    return myWorkingDir;
  }

  @Override
  public Boolean getNetworkDisabled() {
    return myNetworkDisabled;
  }

  @Override
  public Boolean getPublishAllPorts() {
    return myPublishAllPorts;
  }

  /**
   * A null setting counts as false.
   */
  @Override
  public boolean isPublishAllPorts() {
    return Boolean.TRUE.equals(getPublishAllPorts());
  }

  @Override
  public DockerPortBinding[] getPortBindings() {
    return myPortBindings;
  }

  @Override
  public Integer[] getExposedPorts() {
    return myExposedPorts;
  }

  @Override
  public DockerLink[] getLinks() {
    return myLinks;
  }

  @Override
  public DockerVolumeBinding[] getVolumeBindings() {
    return myVolumeBindings;
  }

  @Override
  public DockerEnvVar[] getEnvVars() {
    return myEnvVars;
  }

  @Override
  public Boolean getStdinOnce() {
    return myStdinOnce;
  }

  @Override
  public CreateContainerCmd getContainerCmdConfig() {
    return myCmdConfig;
  }

  //
  // Docker Java API associated things
  //

  public PortBinding[] createCmdPortBindingsArray() {
    // When all ports are published, explicit bindings are ignored and an empty array is returned
    // rather than null.
    if (isPublishAllPorts()) {
      return new PortBinding[0];
    }

    // Null means no bindings were configured, which is kept distinct from the empty array above.
    if (myPortBindings == null) {
      return null;
    }

    // Each agent binding becomes a docker-java binding: the host port turns into a string (null
    // stays null), and the protocol text is parsed back, e.g. host 8080, container 80, "tcp" gives
    // 8080 mapped to 80/tcp.
    return mapArray(myPortBindings, PortBinding.class, source -> new PortBinding(
      new Ports.Binding(source.getHostIp(), Optional.ofNullable(source.getHostPort()).map(String::valueOf).orElse(null)),
      new ExposedPort(source.getContainerPort(), InternetProtocol.parse(source.getProtocol()))));
  }

  /**
   * Flattens docker-java's map from exposed port to binding array into one agent binding per host
   * binding, each carrying the key's container port and protocol. Entries whose binding array is
   * null are skipped. A null Ports gives null, while a Ports with no entries gives an empty array.
   */
  private static DockerPortBinding[] createAgentPortBindings(Ports ports) {
    if (ports == null) {
      return null;
    }

    List<DockerPortBinding> portBindings = new ArrayList<>();

    for (Map.Entry<ExposedPort, Ports.Binding[]> portEntry : ports.getBindings().entrySet()) {
      ExposedPort exposedPort = portEntry.getKey();
      Ports.Binding[] bindings = portEntry.getValue();
      if (bindings == null) {
        continue;
      }

      for (Ports.Binding next : bindings) {
        DockerPortBindingImpl portBinding = new DockerPortBindingImpl();
        portBinding.setHostIp(next.getHostIp());
        portBinding.setHostPort(parseHostPort(next));
        // The protocol is stored as text, which createCmdPortBindingsArray parses back with
        // InternetProtocol.parse.
        portBinding.setProtocol(exposedPort.getProtocol().toString());
        portBinding.setContainerPort(exposedPort.getPort());
        portBindings.add(portBinding);
      }
    }

    return portBindings.toArray(new DockerPortBinding[0]);
  }

  /**
   * Each stored integer becomes an ExposedPort through its single-port constructor, so no protocol
   * is carried over.
   */
  public ExposedPort[] createCmdExposedPorts() {
    return mapArray(myExposedPorts, ExposedPort.class, ExposedPort::new);
  }

  /**
   * Returns null when the host port spec is absent or empty. Otherwise the spec is parsed as an
   * int, so a non-numeric spec such as a range "8000-8010" throws NumberFormatException.
   */
  private static Integer parseHostPort(@NotNull Ports.Binding binding) {
    return Optional
      .ofNullable(binding.getHostPortSpec())
      .map(spec -> isEmptyOrNull(spec)
                   ? null
                   : Integer.parseInt(spec))
      .orElse(null);
  }

  private static Integer[] createAgentExposedPorts(ExposedPort[] ports) {
    return mapArray(ports, Integer.class, com.github.dockerjava.api.model.ExposedPort::getPort);
  }

  public Link[] createCmdLinks() {
    // A missing alias falls back to the link name, so a link "db" with no alias becomes a Link
    // named and aliased "db".
    return mapArray(myLinks, Link.class, source -> {
      String name = source.getName();
      String alias = source.getAlias();
      return new Link(name, alias == null ? name : alias);
    });
  }

  private static DockerLink[] createAgentLinks(Link[] links) {
    // The reverse mapping keeps the alias exactly as given, with no fallback to the name.
    return mapArray(links, DockerLink.class, source -> {
      DockerLinkImpl result = new DockerLinkImpl();
      result.setName(source.getName());
      result.setAlias(source.getAlias());
      return result;
    });
  }

  public VolumesFrom[] createCmdVolumesFrom() {
    // An entry without a container id maps to null. The read-only flag is negated into the access
    // mode, so read-only true gives the read-only mode.
    return mapArray(myVolumesFrom, VolumesFrom.class, source -> {
      String sourceContainerId = source.getContainerId();
      return sourceContainerId == null ? null : new VolumesFrom(sourceContainerId, AccessMode.fromBoolean(!source.isReadOnly()));
    });
  }

  public Volume[] createCmdVolumes() {
    // Only entries without a host path become anonymous volumes. Host-bound entries map to null
    // here, because createCmdVolumeBindings turns them into binds.
    return mapArray(myVolumeBindings, Volume.class, source -> source.getHostPath() == null ? new Volume(source.getContainerPath()) : null);
  }

  public Bind[] createCmdVolumeBindings() {
    return mapArray(myVolumeBindings, Bind.class, source -> {
      String hostPathString = source.getHostPath();
      if (hostPathString == null) {
        return null;
      }

      Path hostPath = Path.of(hostPathString);
      Boolean applySELinuxLabel = myUseSELinuxLabels;

      // Host paths at the filesystem root or one level below it (name count under 2, e.g. / or
      // /usr) and the user's home directory are exempt from relabelling. A relative path is not
      // caught by the first check. Any other path gets the shared SELinux context.
      if (applySELinuxLabel) {
        if (hostPath.isAbsolute() && hostPath.getNameCount() < 2) {
          applySELinuxLabel = false;
        }
        else {
          Path home = Path.of(System.getProperty("user.home"));
          if (hostPath.equals(home)) {
            applySELinuxLabel = false;
          }
        }

        // Warns only when labelling was requested but then suppressed for this path.
        if (!applySELinuxLabel) {
          LOG.warn(
            "Applying selinux label to system directory can make your machine inoperable, " +
            "selinux label won't be applied to " + hostPath);
        }
      }

      return new Bind(hostPathString,
                      new Volume(source.getContainerPath()),
                      AccessMode.fromBoolean(!source.isReadOnly()),
                      applySELinuxLabel ? SELContext.shared : SELContext.DEFAULT);
    });
  }

  private static DockerVolumesFrom[] createAgentVolumesFrom(VolumesFrom[] volumesFroms) {
    // Builds a live view over each docker-java entry instead of copying it: the container id and
    // the read-only flag are read from the source on every call, and read-only is the inverse of
    // the access mode's boolean.
    return mapArray(volumesFroms, DockerVolumesFrom.class, source -> new DockerVolumesFrom() {
      @Override
      public String getContainerId() {
        return source.getContainer();
      }

      @Override
      public boolean isReadOnly() {
        return !source.getAccessMode().toBoolean();
      }
    });
  }

  @Nullable
  private static DockerVolumeBinding[] createAgentVolumeBindings(@Nullable Bind[] binds, @Nullable Volume[] volumes) {
    if (binds == null) {
      binds = NO_BINDS;
    }
    if (volumes == null) {
      volumes = NO_VOLUMES;
    }

    if (binds.length == 0 && volumes.length == 0) {
      return null;
    }

    Map<String, DockerVolumeBindingImpl> resultsByPath = new LinkedHashMap<>();

    for (Volume nextVolume : volumes) {
      String nextContainerPath = removeTrailingSlashes(nextVolume.getPath());
      DockerVolumeBindingImpl nextResult = newDockerVolumeBindingImpl(nextContainerPath);
      resultsByPath.put(nextContainerPath, nextResult);
    }

    for (Bind nextBind : binds) {
      String nextContainerPath = removeTrailingSlashes(nextBind.getVolume().getPath());
      DockerVolumeBindingImpl nextResult =
        resultsByPath.computeIfAbsent(nextContainerPath, path -> newDockerVolumeBindingImpl(path));

      String hostPath = nextBind.getPath();
      // A bind without a host path falls back to its container path as the host path.
      nextResult.setHostPath(hostPath == null ? nextResult.getContainerPath() : hostPath);
      nextResult.setReadOnly(!nextBind.getAccessMode().toBoolean());
    }

    return resultsByPath.values().toArray(new DockerVolumeBinding[0]);
  }

  @Nullable
  private static String removeTrailingSlashes(@Nullable String path) {
    if (path == null) {
      return null;
    }

    int curEndIdx = path.length();
    while (curEndIdx > 0) {
      final char trailingChar = path.charAt(curEndIdx - 1);
      if (trailingChar == '/' || trailingChar == '\\') {
        curEndIdx--;
      }
      else {
        break;
      }
    }

    return curEndIdx == path.length() ? path : path.substring(0, curEndIdx);
  }

  private static DockerVolumeBindingImpl newDockerVolumeBindingImpl(String containerPath) {
    DockerVolumeBindingImpl result = new DockerVolumeBindingImpl();
    result.setContainerPath(containerPath);
    return result;
  }

  public String[] createCmdEnvVars() {
    // Joins each variable into Docker's NAME=value form, e.g. name PATH with value /bin gives
    // "PATH=/bin".
    return mapArray(myEnvVars, String.class, source -> source.getName() + "=" + source.getValue());
  }

  private static DockerEnvVar[] createAgentEnvVars(String[] cmdEnv) {
    return mapArray(cmdEnv, DockerEnvVar.class, source -> {
      DockerEnvVarImpl result = new DockerEnvVarImpl();

      // Splits only at the first '=', so "A=b=c" gives name A and value "b=c". An entry without
      // '=' gets an empty value.
      String[] parts = source.split("=", 2);
      result.setName(parts[0]);
      result.setValue(parts.length == 1 ? "" : parts[1]);

      return result;
    });
  }

  /**
   * Each map entry becomes one label, in the map's iteration order. A null map gives null, not an
   * empty array.
   */
  private static DockerLabel[] createAgentLabels(Map<String, String> links) {
    return links == null
           ? null
           : links.entrySet().stream()
             .map(link -> {
               DockerLabelImpl result = new DockerLabelImpl();
               result.setKey(link.getKey());
               result.setValue(link.getValue());
               return result;
             })
             .toArray(DockerLabel[]::new);
  }

  private static boolean isEmptyOrNull(String text) {
    return text == null || text.isEmpty();
  }
}
