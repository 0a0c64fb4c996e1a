/*
 * Builds value transfers that fill a docker-java CreateContainerCmd, either from the UI-level
 * container config or from another CreateContainerCmd. Deploy and update both pair a
 * FromUiValuesTransfer with a CreateContainerCmdTransfer in a ValuesMerge; they differ only in the
 * flag each array merge receives. CreateContainerCmdTransfer copies command fields one by one and
 * rebuilds the HostConfig through HostConfigValueTransfer. On the way, the DockerAgentPathMapper
 * rewrites host paths inside binds and mounts, and a null mapper is treated as identity. A nested
 * HostConfig is created on demand only when a value has to be written into it.
 */
package com.intellij.docker.agent.impl;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.Mount;
import com.github.dockerjava.api.model.PortBinding;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.Volume;
import com.github.dockerjava.api.model.VolumesFrom;
import com.intellij.docker.agent.DockerAgentPathMapper;
import com.intellij.docker.agent.ValueTransfer;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.util.DockerUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

final class CreateContainerCmdValueTransfers {
  /**
   * Passes false for replaceNotCombineArrays, so every array merge in the UI transfer gets false;
   * the command-to-command half is the same as for update.
   */
  public static ValueTransfer.ValuesMerge<DockerAgentContainerConfigImpl, CreateContainerCmd, CreateContainerCmd> createMergeForDeploy(
    DockerAgentPathMapper pathMapper) {
    return doCreateMerge(false, pathMapper);
  }

  /**
   * Same as the deploy variant, except that every array merge in FromUiValuesTransfer receives
   * true.
   */
  public static ValueTransfer.ValuesMerge<DockerAgentContainerConfigImpl, CreateContainerCmd, CreateContainerCmd> createMergeForUpdate(
    DockerAgentPathMapper pathMapper) {
    return doCreateMerge(true, pathMapper);
  }

  /**
   * The UI transfer is the first argument and the command copy the second. Both get the same path
   * mapper, so bind paths are mapped in each half.
   */
  private static ValueTransfer.ValuesMerge<DockerAgentContainerConfigImpl, CreateContainerCmd, CreateContainerCmd> doCreateMerge(
    boolean replaceNotCombineArrays,
    DockerAgentPathMapper pathMapper) {
    return new ValueTransfer.ValuesMerge<>(
      new FromUiValuesTransfer(replaceNotCombineArrays, pathMapper),
      createContainerCmdValueTransfer(pathMapper)
    );
  }

  /**
   * Each call builds a new transfer, with its own HostConfigValueTransfer inside.
   */
  public static ValueTransfer<CreateContainerCmd, CreateContainerCmd> createContainerCmdValueTransfer(DockerAgentPathMapper pathMapper) {
    return new CreateContainerCmdTransfer(pathMapper);
  }

  /**
   * Copies HostConfig properties from one instance to another, registering one getter/setter pair
   * per property. Binds and mounts are the only values not passed through as they are: their
   * host-side paths are rewritten by the mapper, and the target receives newly built Bind and
   * Mount objects.
   */
  @SuppressWarnings("unchecked")
  static class HostConfigValueTransfer extends ValueTransfer.CompositeTransfer<HostConfig, HostConfig> {
    HostConfigValueTransfer(DockerAgentPathMapper pathMapper) {
      // A null mapper becomes the identity function, so VolumeMapper and MountMapper never have to
      // check for it.
      pathMapper = pathMapper == null ? path -> path : pathMapper;

      VolumeMapper volumesMapper = new VolumeMapper(pathMapper);
      Function<HostConfig, Bind[]> getBinds = HostConfig::getBinds;
      // The getter is composed with the path rewrite, so the array handed to setBinds already
      // holds mapped paths; a null bind array stays null through expandPath.
      mapIfNotNull(getBinds.andThen(volumesMapper::expandPath), HostConfig::setBinds);

      MountMapper mountsMapper = new MountMapper(pathMapper);
      Function<HostConfig, List<Mount>> getMounts = HostConfig::getMounts;
      // Same composition for mounts: the target receives a new list of new Mount objects whose
      // sources are mapped, or null when the source has no mounts.
      mapIfNotNull(getMounts.andThen(mountsMapper::expandPath), HostConfig::withMounts);

      mapIfNotNull(HostConfig::getBlkioWeight, HostConfig::withBlkioWeight);


      mapIfNotNull(HostConfig::getBlkioWeightDevice, HostConfig::withBlkioWeightDevice);
      mapIfNotNull(HostConfig::getBlkioDeviceReadBps, HostConfig::withBlkioDeviceReadBps);
      mapIfNotNull(HostConfig::getBlkioDeviceWriteBps, HostConfig::withBlkioDeviceWriteBps);
      mapIfNotNull(HostConfig::getBlkioDeviceReadIOps, HostConfig::withBlkioDeviceReadIOps);
      mapIfNotNull(HostConfig::getBlkioDeviceWriteIOps, HostConfig::withBlkioDeviceWriteIOps);
      mapIfNotNull(HostConfig::getMemorySwappiness, HostConfig::withMemorySwappiness);


      mapIfNotNull(HostConfig::getNanoCPUs, HostConfig::withNanoCPUs);
      mapIfNotNull(HostConfig::getCapAdd, HostConfig::withCapAdd);
      mapIfNotNull(HostConfig::getCapDrop, HostConfig::withCapDrop);
      mapIfNotNull(HostConfig::getContainerIDFile, HostConfig::withContainerIDFile);
      mapIfNotNull(HostConfig::getCpuPeriod, HostConfig::withCpuPeriod);
      mapIfNotNull(HostConfig::getCpuRealtimePeriod, HostConfig::withCpuRealtimePeriod);
      mapIfNotNull(HostConfig::getCpuRealtimeRuntime, HostConfig::withCpuRealtimeRuntime);
      mapIfNotNull(HostConfig::getCpuShares, HostConfig::withCpuShares);
      mapIfNotNull(HostConfig::getCpuQuota, HostConfig::withCpuQuota);
      mapIfNotNull(HostConfig::getCpusetCpus, HostConfig::withCpusetCpus);
      mapIfNotNull(HostConfig::getCpusetMems, HostConfig::withCpusetMems);
      mapIfNotNull(HostConfig::getDevices, HostConfig::withDevices);
      mapIfNotNull(HostConfig::getDeviceCgroupRules, HostConfig::withDeviceCgroupRules);
      mapIfNotNull(HostConfig::getDeviceRequests, HostConfig::withDeviceRequests);
      mapIfNotNull(HostConfig::getDiskQuota, HostConfig::withDiskQuota);
      mapIfNotNull(HostConfig::getDns, HostConfig::withDns);
      mapIfNotNull(HostConfig::getDnsOptions, HostConfig::withDnsOptions);
      mapIfNotNull(HostConfig::getDnsSearch, HostConfig::withDnsSearch);
      mapIfNotNull(HostConfig::getExtraHosts, HostConfig::withExtraHosts);
      mapIfNotNull(HostConfig::getGroupAdd, HostConfig::withGroupAdd);
      mapIfNotNull(HostConfig::getIpcMode, HostConfig::withIpcMode);
      mapIfNotNull(HostConfig::getCgroup, HostConfig::withCgroup);
      mapIfNotNull(HostConfig::getLinks, HostConfig::setLinks);
      mapIfNotNull(HostConfig::getLogConfig, HostConfig::withLogConfig);
      mapIfNotNull(HostConfig::getLxcConf, HostConfig::withLxcConf);
      mapIfNotNull(HostConfig::getMemory, HostConfig::withMemory);
      mapIfNotNull(HostConfig::getMemorySwap, HostConfig::withMemorySwap);
      mapIfNotNull(HostConfig::getMemoryReservation, HostConfig::withMemoryReservation);
      mapIfNotNull(HostConfig::getKernelMemory, HostConfig::withKernelMemory);
      mapIfNotNull(HostConfig::getNetworkMode, HostConfig::withNetworkMode);
      mapIfNotNull(HostConfig::getOomKillDisable, HostConfig::withOomKillDisable);
      mapIfNotNull(HostConfig::getInit, HostConfig::withInit);
      mapIfNotNull(HostConfig::getAutoRemove, HostConfig::withAutoRemove);
      mapIfNotNull(HostConfig::getOomScoreAdj, HostConfig::withOomScoreAdj);
      mapIfNotNull(HostConfig::getPortBindings, HostConfig::withPortBindings);
      mapIfNotNull(HostConfig::getPrivileged, HostConfig::withPrivileged);
      mapIfNotNull(HostConfig::getPublishAllPorts, HostConfig::withPublishAllPorts);
      mapIfNotNull(HostConfig::getReadonlyRootfs, HostConfig::withReadonlyRootfs);
      mapIfNotNull(HostConfig::getRestartPolicy, HostConfig::withRestartPolicy);
      mapIfNotNull(HostConfig::getUlimits, HostConfig::withUlimits);
      mapIfNotNull(HostConfig::getCpuCount, HostConfig::withCpuCount);
      mapIfNotNull(HostConfig::getCpuPercent, HostConfig::withCpuPercent);
      mapIfNotNull(HostConfig::getIoMaximumIOps, HostConfig::withIoMaximumIOps);
      mapIfNotNull(HostConfig::getIoMaximumBandwidth, HostConfig::withIoMaximumBandwidth);
      mapIfNotNull(HostConfig::getVolumesFrom, HostConfig::withVolumesFrom);
      mapIfNotNull(HostConfig::getPidMode, HostConfig::withPidMode);
      mapIfNotNull(HostConfig::getIsolation, HostConfig::withIsolation);

      mapIfNotNull(HostConfig::getSecurityOpts, HostConfig::withSecurityOpts);
      mapIfNotNull(HostConfig::getStorageOpt, HostConfig::withStorageOpt);
      mapIfNotNull(HostConfig::getCgroupParent, HostConfig::withCgroupParent);
      mapIfNotNull(HostConfig::getVolumeDriver, HostConfig::withVolumeDriver);
      mapIfNotNull(HostConfig::getShmSize, HostConfig::withShmSize);


      mapIfNotNull(HostConfig::getPidsLimit, HostConfig::withPidsLimit);
      mapIfNotNull(HostConfig::getRuntime, HostConfig::withRuntime);
      mapIfNotNull(HostConfig::getTmpFs, HostConfig::withTmpFs);
      mapIfNotNull(HostConfig::getUtSMode, HostConfig::withUtSMode);
      mapIfNotNull(HostConfig::getUsernsMode, HostConfig::withUsernsMode);
      mapIfNotNull(HostConfig::getSysctls, HostConfig::withSysctls);
      mapIfNotNull(HostConfig::getConsoleSize, HostConfig::withConsoleSize);
    }
  }

  /**
   * Writes values from the UI container config into a CreateContainerCmd. Scalars go straight onto
   * the command or its HostConfig. Array values (binds, env, extra hosts, links, port bindings,
   * exposed ports, volumes, volumes-from) go through mergeArrays with the replaceNotCombineArrays
   * flag, with the target's current array as the other input. Labels are merged key by key.
   */
  @SuppressWarnings("unchecked")
  static class FromUiValuesTransfer extends ValueTransfer.CompositeTransfer<DockerAgentContainerConfigImpl, CreateContainerCmd> {
    FromUiValuesTransfer(boolean replaceNotCombineArrays, DockerAgentPathMapper pathMapper) {
      pathMapper = pathMapper == null ? path -> path : pathMapper;

      VolumeMapper volumeMapper = new VolumeMapper(pathMapper);
      Function<DockerAgentContainerConfigImpl, Bind[]> createCmdVolumeBindings = DockerAgentContainerConfigImpl::createCmdVolumeBindings;
      // Bindings from the config get their host paths mapped before the merge, while the target's
      // existing binds are read as they stand.
      mergeHostConfigArrays(
        replaceNotCombineArrays, Bind.class,
        createCmdVolumeBindings.andThen(volumeMapper::expandPath),
        HostConfig::getBinds, HostConfig::withBinds);

      // User, command and entrypoint are single values, so they are set through mapIfNotNull
      // rather than merged with what the command already holds.
      mapIfNotNull(DockerAgentContainerConfigImpl::getUser, CreateContainerCmd::withUser);
      mapIfNotNull(DockerAgentContainerConfigImpl::getCommand, CreateContainerCmd::withCmd);
      mapIfNotNull(DockerAgentContainerConfigImpl::getEntrypoint, CreateContainerCmd::withEntrypoint);
      mergeArrays(
        replaceNotCombineArrays, String.class,
        DockerAgentContainerConfigImpl::createCmdEnvVars,
        CreateContainerCmd::getEnv, CreateContainerCmd::withEnv);
      // Extra hosts, links and volumes-from are stored in HostConfig, so they use the HostConfig
      // variant of the merge; none of them pass through the path mapper.
      mergeHostConfigArrays(
        replaceNotCombineArrays, String.class,
        DockerAgentContainerConfigImpl::getExtraHosts,
        HostConfig::getExtraHosts, HostConfig::withExtraHosts);
      mergeHostConfigArrays(
        replaceNotCombineArrays, Link.class,
        DockerAgentContainerConfigImpl::createCmdLinks,
        HostConfig::getLinks, HostConfig::withLinks);

      mapIfNotNull(DockerAgentContainerConfigImpl::getNetworkDisabled, CreateContainerCmd::withNetworkDisabled);
      // Network mode lives in HostConfig, so it is written through mapFromHostConfig, which
      // creates the HostConfig if the command has none.
      mapFromHostConfig(DockerAgentContainerConfigImpl::getNetworkMode, HostConfig::withNetworkMode);
      // Port bindings are held in HostConfig as a Ports map, not an array. The current value is
      // therefore first flattened by getPortBindingsArray, and the merged array is written back
      // with withPortBindings on the host config.
      mergeArrays(
        replaceNotCombineArrays, PortBinding.class,
        DockerAgentContainerConfigImpl::createCmdPortBindingsArray,
        FromUiValuesTransfer::getPortBindingsArray,
        (cmd, array) -> findOrCreateHostConfig(cmd).withPortBindings(array));
      mergeArrays(
        replaceNotCombineArrays, ExposedPort.class,
        DockerAgentContainerConfigImpl::createCmdExposedPorts,
        CreateContainerCmd::getExposedPorts, CreateContainerCmd::withExposedPorts);
      mapFromHostConfig(DockerAgentContainerConfigImpl::getPublishAllPorts, HostConfig::withPublishAllPorts);


      // Container volumes sit on the command itself, unlike binds, so this merge reads and writes
      // the command directly.
      mergeArrays(
        replaceNotCombineArrays, Volume.class,
        DockerAgentContainerConfigImpl::createCmdVolumes,
        CreateContainerCmd::getVolumes, CreateContainerCmd::withVolumes);
      mergeHostConfigArrays(
        replaceNotCombineArrays, VolumesFrom.class,
        DockerAgentContainerConfigImpl::createCmdVolumesFrom,
        HostConfig::getVolumesFrom, HostConfig::withVolumesFrom);
      mapIfNotNull(DockerAgentContainerConfigImpl::getWorkingDir, CreateContainerCmd::withWorkingDir);
      mapIfNotNull(DockerAgentContainerConfigImpl::getContainerName, CreateContainerCmd::withName);
      mapIfNotNull(DockerAgentContainerConfigImpl::getStdinOnce, CreateContainerCmd::withStdInOnce);

      // Each source label with a non-null key is put into the target's label map; it replaces a
      // value under the same key and leaves other target labels alone. For example, source labels
      // a=1 and (null)=x over target a=0, b=2 give a=1, b=2. A null source label array leaves the
      // target untouched.
      addValueTransfer(new ValueTransfer<>() {
        @Override
        public void transferFromTo(DockerAgentContainerConfigImpl source, CreateContainerCmd target) {
          DockerLabel[] sourceLabels = source.getLabels();
          if (sourceLabels == null) return;
          Map<String, String> targetLabels = target.getLabels();
          if (targetLabels == null) targetLabels = new HashMap<>();
          for (DockerLabel next : sourceLabels) {
            if (next.getKey() != null) {
              targetLabels.put(next.getKey(), next.getValue());
            }
          }
          // withLabels is called even when the existing map was changed in place, which also
          // covers the case where a new HashMap had to be created.
          target.withLabels(targetLabels);
        }
      });
    }

    /**
     * Reads never create a HostConfig: mergeHostConfigArrays and getPortBindingsArray go through
     * Optional instead. This helper is used only on the write side, so a command gets a HostConfig
     * only when something is written into it.
     */
    private static HostConfig findOrCreateHostConfig(CreateContainerCmd cmd) {
      if (cmd.getHostConfig() == null) {
        cmd.withHostConfig(new HostConfig());
      }
      return cmd.getHostConfig();
    }

    /**
     * Turns a HostConfig setter into a command setter by resolving the host config first;
     * registration still goes through mapIfNotNull.
     */
    public <V> void mapFromHostConfig(Function<? super DockerAgentContainerConfigImpl, V> getter, BiConsumer<HostConfig, V> setter) {
      mapIfNotNull(getter, (cmd, value) -> setter.accept(findOrCreateHostConfig(cmd), value));

    }

    /**
     * Works like mergeArrays, but for arrays stored in HostConfig: a missing HostConfig reads as a
     * null array, and writing the result creates one if needed.
     */
    private <V> void mergeHostConfigArrays(boolean replaceNotCombine,
                                           Class<? extends V> valueClass,
                                           Function<? super DockerAgentContainerConfigImpl, V[]> sourceGetter,
                                           Function<HostConfig, V[]> hostConfigGetter,
                                           BiConsumer<HostConfig, V[]> hostConfigSetter) {
      mergeArrays(replaceNotCombine, valueClass,
                  sourceGetter,
                  cmd -> Optional.ofNullable(cmd.getHostConfig()).map(hostConfigGetter).orElse(null),
                  (cmd, array) -> hostConfigSetter.accept(findOrCreateHostConfig(cmd), array));
    }

    /**
     * Flattens the Ports map into one PortBinding per binding, each paired with its exposed port.
     * For example, 8080/tcp bound to host ports 80 and 81 gives two entries. Returns null when
     * there is no HostConfig or no port bindings, and entries whose binding array is null add
     * nothing.
     */
    private static PortBinding[] getPortBindingsArray(CreateContainerCmd cmd) {
      Ports ports = Optional.ofNullable(cmd.getHostConfig())
        .map(HostConfig::getPortBindings)
        .orElse(null);
      if (ports == null) return null;

      List<PortBinding> result = new LinkedList<>();
      for (Map.Entry<ExposedPort, Ports.Binding[]> entry : ports.getBindings().entrySet()) {
        ExposedPort port = entry.getKey();
        Ports.Binding[] bindings = entry.getValue();
        if (bindings == null) continue;
        for (Ports.Binding next : bindings) {
          result.add(new PortBinding(next, port));
        }
      }
      return result.toArray(new PortBinding[0]);
    }
  }

  /**
   * Copies one CreateContainerCmd into another field by field through mapIfNotNull. The HostConfig
   * is rebuilt by HostConfigValueTransfer, and labels are merged rather than replaced.
   */
  static class CreateContainerCmdTransfer extends ValueTransfer.CompositeTransfer<CreateContainerCmd, CreateContainerCmd> {
    /**
     * Built once per transfer with the same path mapper and reused for every copy this transfer
     * makes.
     */
    private final ValueTransfer<HostConfig, HostConfig> myHostConfigTransfer;

    CreateContainerCmdTransfer(DockerAgentPathMapper pathMapper) {
      myHostConfigTransfer = new HostConfigValueTransfer(pathMapper);
      mapIfNotNull(CreateContainerCmd::getHostName, CreateContainerCmd::withHostName);
      mapIfNotNull(CreateContainerCmd::getDomainName, CreateContainerCmd::withDomainName);
      mapIfNotNull(CreateContainerCmd::getUser, CreateContainerCmd::withUser);
      mapIfNotNull(CreateContainerCmd::isAttachStdin, CreateContainerCmd::withAttachStdin);
      mapIfNotNull(CreateContainerCmd::isAttachStdout, CreateContainerCmd::withAttachStdout);
      mapIfNotNull(CreateContainerCmd::isAttachStderr, CreateContainerCmd::withAttachStderr);
      mapIfNotNull(CreateContainerCmd::getPortSpecs, CreateContainerCmd::withPortSpecs);
      mapIfNotNull(CreateContainerCmd::isTty, CreateContainerCmd::withTty);
      mapIfNotNull(CreateContainerCmd::isStdinOpen, CreateContainerCmd::withStdinOpen);
      mapIfNotNull(CreateContainerCmd::isStdInOnce, CreateContainerCmd::withStdInOnce);
      mapIfNotNull(CreateContainerCmd::getEnv, CreateContainerCmd::withEnv);
      mapIfNotNull(CreateContainerCmd::getCmd, CreateContainerCmd::withCmd);
      mapIfNotNull(CreateContainerCmd::getPlatform, CreateContainerCmd::withPlatform);
      mapIfNotNull(CreateContainerCmd::getHealthcheck, CreateContainerCmd::withHealthcheck);
      mapIfNotNull(CreateContainerCmd::getArgsEscaped, CreateContainerCmd::withArgsEscaped);

      mapIfNotNull(CreateContainerCmd::getEntrypoint, CreateContainerCmd::withEntrypoint);
      mapIfNotNull(CreateContainerCmd::getImage, CreateContainerCmd::withImage);
      mapIfNotNull(CreateContainerCmd::getVolumes, CreateContainerCmd::withVolumes);
      mapIfNotNull(CreateContainerCmd::getWorkingDir, CreateContainerCmd::withWorkingDir);

      mapIfNotNull(CreateContainerCmd::getMacAddress, CreateContainerCmd::withMacAddress);
      mapIfNotNull(CreateContainerCmd::getOnBuild, CreateContainerCmd::withOnBuild);
      mapIfNotNull(CreateContainerCmd::isNetworkDisabled, CreateContainerCmd::withNetworkDisabled);

      mapIfNotNull(CreateContainerCmd::getExposedPorts, CreateContainerCmd::withExposedPorts);

      mapIfNotNull(CreateContainerCmd::getStopSignal, CreateContainerCmd::withStopSignal);
      mapIfNotNull(CreateContainerCmd::getStopTimeout, CreateContainerCmd::withStopTimeout);
      // The target gets a fresh HostConfig filled from the source's, so it never holds the
      // source's instance, and its binds and mounts carry mapped paths. Any HostConfig the target
      // already had is replaced, not merged.
      mapIfNotNull(CreateContainerCmd::getHostConfig, (cmd, hostConfig) -> {
        if (hostConfig != null) {
          HostConfig copy = new HostConfig();
          myHostConfigTransfer.transferFromTo(hostConfig, copy);
          cmd.withHostConfig(copy);
        }
      });
      // Source labels are added to the target's map with putAll. Keys present in both take the
      // source value, and keys found only in the target stay. A null source map leaves the target
      // labels as they are.
      addValueTransfer(new ValueTransfer<>() {
        @Override
        public void transferFromTo(CreateContainerCmd source, CreateContainerCmd target) {
          Map<String, String> sourceLabels = source.getLabels();
          if (sourceLabels == null) return;
          Map<String, String> targetLabels = target.getLabels();
          if (targetLabels == null) targetLabels = new HashMap<>();
          targetLabels.putAll(sourceLabels);
          target.withLabels(targetLabels);
        }
      });
      mapIfNotNull(CreateContainerCmd::getIpv4Address, CreateContainerCmd::withIpv4Address);
      mapIfNotNull(CreateContainerCmd::getIpv6Address, CreateContainerCmd::withIpv6Address);
      mapIfNotNull(CreateContainerCmd::getAliases, CreateContainerCmd::withAliases);
    }
  }
  /**
   * Rewrites the host path of binds through the mapper and keeps the volume, access mode and
   * security mode unchanged.
   */
  private static class VolumeMapper {
    private final DockerAgentPathMapper pathMapper;

    private VolumeMapper(DockerAgentPathMapper pathMapper) {
      this.pathMapper = pathMapper;
    }

    /**
     * Builds a new Bind rather than changing the given one, so the source array keeps its unmapped
     * paths.
     */
    private Bind expandPath(Bind bind) {
      return
        new Bind(
          pathMapper.mapPath(bind.getPath()),
          bind.getVolume(),
          bind.getAccessMode(),
          bind.getSecMode());
    }

    /**
     * Null in gives null out; otherwise each element goes through the single-bind overload above.
     */
    public Bind[] expandPath(Bind[] binds) {
      if (binds == null) return null;
      return DockerUtil.mapArray(binds, Bind.class, this::expandPath);
    }
  }

  /**
   * Counterpart of VolumeMapper for HostConfig mounts, where a mount's source path may be absent.
   */
  private static class MountMapper {
    private final DockerAgentPathMapper pathMapper;

    private MountMapper(DockerAgentPathMapper pathMapper) {
      this.pathMapper = pathMapper;
    }

    /**
     * Builds a new Mount rather than changing the old one, so the source mounts keep their
     * unmapped source paths; only the source path goes through the mapper.
     */
    private Mount expandPath(Mount mount) {
      String source = mount.getSource();
      return new Mount()
        .withSource(source != null ? pathMapper.mapPath(source) : null)
        .withTarget(mount.getTarget())
        .withReadOnly(mount.getReadOnly())
        .withBindOptions(mount.getBindOptions())
        .withVolumeOptions(mount.getVolumeOptions())
        .withTmpfsOptions(mount.getTmpfsOptions())
        .withImageOptions(mount.getImageOptions())
        .withType(mount.getType());
    }

    /**
     * Null in gives null out. Otherwise the result is a new list holding new Mount objects.
     */
    public List<Mount> expandPath(List<Mount> mounts) {
      // The result keeps the input order, since the stream follows the list's encounter order.
      if (mounts == null) return null;
      return mounts.stream()
        .map(this::expandPath)
        .collect(Collectors.toList());
    }
  }
}
