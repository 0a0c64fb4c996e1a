/*
 * Translates the option text of a container run command line into settings on a docker-java
 * CreateContainerCmd, splitting them between the command itself and its HostConfig. The base
 * parser asks this class for one handler per option, and each handler here writes its parsed
 * values either straight onto the command or onto the HostConfig returned by
 * findOrCreateHostConfig. That HostConfig is created on first use and attached to the command, so
 * every host-level option after that updates the same object. Some handlers replace a whole
 * setting (ports, binds, exposed ports), while others, such as sysctl, log options and GPU
 * requests, add to a map or list that earlier values may already have filled. Parse errors of
 * either kind leave parse as ApiTaskException, so callers only see one exception type.
 */
package com.intellij.docker.agent.cli.model;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.Capability;
import com.github.dockerjava.api.model.Device;
import com.github.dockerjava.api.model.DeviceRequest;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.InternetProtocol;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.LogConfig;
import com.github.dockerjava.api.model.LxcConf;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.RestartPolicy;
import com.github.dockerjava.api.model.Ulimit;
import com.github.dockerjava.api.model.Volume;
import com.github.dockerjava.api.model.VolumesFrom;
import com.intellij.docker.agent.ApiTaskException;
import com.intellij.docker.agent.ValueTransfer;
import com.intellij.docker.agent.fix.FixedBindParser;
import com.intellij.docker.agent.settings.DockerDeviceRequest;
import com.intellij.docker.agent.settings.DockerPortSpec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * Supplies the CreateContainerCmd-specific handler for each option the base parser knows. Each
 * factory method only wires an Option to a setter; value splitting, repetition and type conversion
 * happen in the handler classes it constructs.
 */
public class DockerRunCliParser extends DockerRunCliParserBase<CreateContainerCmd> {
  /**
   * Runs doParse over the tokenized options and wraps both commons-cli syntax errors and
   * IllegalOptionException, which handlers throw for bad values, in ApiTaskException. Handlers
   * write onto cmd as they go, so after a failure cmd may already hold the settings parsed before
   * the bad option.
   */
  public void parse(CreateContainerCmd cmd, String[] optionsLine) throws ApiTaskException {
    try {
      doParse(cmd, optionsLine);
    } catch (ParseException | CliParserBase.IllegalOptionException e) {
      throw new ApiTaskException(e);
    }
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> name(Option option) {
    return new EachValueHandler<>(option, CreateContainerCmd::withName);
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> hostname(Option option) {
    return new EachValueHandler<>(option, CreateContainerCmd::withHostName);
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> user(Option option) {
    return new EachValueHandler<>(option, CreateContainerCmd::withUser);
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> memory(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withMemory(value));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> memorySwap(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withMemorySwap(value));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> memorySwappiness(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withMemorySwappiness(value));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> shmSize(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, size) -> findOrCreateHostConfig(cmd).withShmSize(size));
  }

  @Override
  protected MountOptionHandler<CreateContainerCmd> mount(Option option) {
    return new MountOptionHandler<>(option, (cmd, mounts) -> findOrCreateHostConfig(cmd).withMounts(mounts));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> kernelMemory(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, size) -> findOrCreateHostConfig(cmd).withKernelMemory(size));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> memoryReservation(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, size) -> findOrCreateHostConfig(cmd).withMemoryReservation(size));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> cpusetCpus(Option option) {
    return new EachValueHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withCpusetCpus(value));
  }

  @Override
  protected IntegerOptionHandler<CreateContainerCmd> cpuShares(Option option) {
    return new IntegerOptionHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withCpuShares(value));
  }

  @Override
  protected LongOptionHandler<CreateContainerCmd> cpuPeriod(Option option) {
    return new LongOptionHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withCpuPeriod(value));
  }

  @Override
  protected LongOptionHandler<CreateContainerCmd> cpuQuota(Option option) {
    return new LongOptionHandler<>(option, (cmd, quota) -> findOrCreateHostConfig(cmd).withCpuQuota(quota));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> cpusetMems(Option option) {
    return new EachValueHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withCpusetMems(value));
  }

  @Override
  protected DoubleOptionHandler<CreateContainerCmd> cpus(Option option) {
    // Turns a fractional CPU count into a CFS period and quota pair. The period is fixed at 100000
    // and the quota is ratio times that period, truncated toward zero by the int cast: 1.5 gives
    // quota 150000, 0.333333 gives 33333.
    return new DoubleOptionHandler<>(option, (cmd, ratio) -> {
      // Negative counts are rejected before any HostConfig is created, so a bad value leaves cmd
      // untouched. Zero passes and yields quota 0.
      if (ratio < 0) throw new IllegalOptionException("'--cpus' value should not be negative");

      final int DEFAULT_PERIOD = 100000;

      // Both fields are set together, so this overwrites any value an earlier cpu period or cpu
      // quota option wrote, and a later one overwrites this.
      findOrCreateHostConfig(cmd)
        .withCpuPeriod((long)DEFAULT_PERIOD)
        .withCpuQuota((long)(int)(ratio * DEFAULT_PERIOD));
    });
  }

  @Override
  protected IntegerOptionHandler<CreateContainerCmd> blkioWeight(Option option) {
    return new IntegerOptionHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withBlkioWeight(value));
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> oomKillDisable(Option option) {
    return new BooleanOptionHandlerImpl<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withOomKillDisable(value));
  }

  @Override
  protected AttachOptionHandler<CreateContainerCmd> attach(Option option) {
    return new AttachOptionHandler<>(option,
                                     CreateContainerCmd::withAttachStdin,
                                     CreateContainerCmd::withAttachStdout,
                                     CreateContainerCmd::withAttachStderr);
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> detach(Option option) {
    return new BooleanOptionHandler<CreateContainerCmd>(option) {
      @Override
      protected void handleBooleanValue(boolean value) {
        // Only a true value switches off the three attach streams. False does nothing, so attach
        // settings made by other options stay as they were.
        if (value) {
          getCmd()
            .withAttachStdin(Boolean.FALSE)
            .withAttachStdout(Boolean.FALSE)
            .withAttachStderr(Boolean.FALSE);
        }
      }
    };
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> tty(Option option) {
    return new BooleanOptionHandlerImpl<>(option, CreateContainerCmd::withTty);
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> interactive(Option option) {
    return new BooleanOptionHandler<CreateContainerCmd>(option) {
      @Override
      protected void handleBooleanValue(boolean value) {
        // Interactive mode needs stdin both kept open and attached, so one flag sets both command
        // properties to the same value.
        getCmd().withStdinOpen(value);
        getCmd().withAttachStdin(value);
      }
    };
  }

  @Override
  protected ListHandler<CreateContainerCmd> env(Option option) {
    // Each value is first expanded by appendSystemValueIfFound and then merged into the command
    // environment through appendToCmdEnvironment, the same path env-file entries take.
    return new MappedListHandler<>(option,
                                   String.class,
                                   DockerRunCliParser::appendSystemValueIfFound,
                                   DockerRunCliParser::appendToCmdEnvironment);
  }

  @Override
  protected EnvFileListHandler envFile(Option option) {
    return new EnvFileListHandler(option) {
      @Override
      protected void handleEnvFile(String optionValue, File file) {
        String[] envVars;
        // Files.lines is opened in try-with-resources so the file handle is closed even when a
        // mapping step throws.
        try (Stream<String> lines = Files.lines(file.toPath())) {
          // Each line is trimmed before the checks, so indented comments and whitespace-only lines
          // are dropped too. A line such as "  FOO=bar " becomes "FOO=bar".
          envVars = lines
            .map(String::trim)
            .filter(text -> !(text.isEmpty() || text.startsWith("#")))
            .map(DockerRunCliParser::appendSystemValueIfFound)
            .toArray(String[]::new);
        }
        catch (IOException e) {
          // The IOException itself is not kept; only the option value the user gave appears in the
          // message.
          throw new IllegalOptionException("Error reading env-file " + optionValue);
        }

        // Merges into whatever environment the command already holds rather than replacing it, so
        // env and env-file entries can be combined.
        appendToCmdEnvironment(getCmd(), envVars);
      }
    };
  }

  /**
   * A bare name without '=' is looked up as a JVM system property, not as a process environment
   * variable. With property FOO set to "bar", "FOO" becomes "FOO=bar"; if the property is missing
   * or empty the name is returned unchanged. Declarations that already contain '=' are never
   * altered, even when the value after '=' is empty.
   */
  private static String appendSystemValueIfFound(String varDeclaration) {
    if (!varDeclaration.contains("=")) {
      String localSystemValue = System.getProperty(varDeclaration);
      if (localSystemValue != null && !localSystemValue.isEmpty()) {
        return varDeclaration + "=" + localSystemValue;
      }
    }
    return varDeclaration;
  }

  private static void appendToCmdEnvironment(CreateContainerCmd cmd, String... env) {
    // The transfer gets the command's getEnv as well as withEnv, so it can work from the entries
    // already present while writing the new array.
    new ValueTransfer.CombiningArrayTransfer<>(String.class, Function.identity(), CreateContainerCmd::getEnv, CreateContainerCmd::withEnv)
      .transferFromTo(env, cmd);
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> entrypoint(Option option) {
    return new EachValueHandler<>(option, (cmd, value) -> cmd.withEntrypoint(value));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> workingDir(Option option) {
    return new EachValueHandler<>(option, CreateContainerCmd::withWorkingDir);
  }

  @Override
  protected ListHandler<CreateContainerCmd> expose(Option option) {
    return new ExposeHandler(option);
  }

  /**
   * Turns each expose value into an array of ports, since one spec string can stand for several
   * ports. Those arrays are flattened into a single list on the command.
   */
  private static class ExposeHandler extends MappedListHandler<CreateContainerCmd, ExposedPort[]> {
    ExposeHandler(Option option) {
      super(option,
            ExposedPort[].class,
            text -> parseFromString(option, text),
            ExposeHandler::applyToCmd);
    }

    /**
     * Any IllegalArgumentException from parsing the port spec becomes an IllegalOptionException
     * naming this option and the raw text, so it reaches parse as a reported option error.
     */
    private static ExposedPort[] parseFromString(Option option, String text) {
      try {
        return DockerPortSpec.ContainerPortsSpec.fromString(text).toNativeList(newExposedPort).toArray(new ExposedPort[0]);
      }
      catch (IllegalArgumentException e) {
        throw new IllegalOptionException(option, text);
      }
    }

    /**
     * Receives one array per option value. Flattening [[80/tcp], [53/udp, 54/udp]] gives three
     * ports, and they replace the command's exposed ports in a single call.
     */
    private static void applyToCmd(CreateContainerCmd cmd, ExposedPort[]... parsedArray) {
      ExposedPort[] flattenedPorts = Stream.of(parsedArray)
        .flatMap(Stream::of)
        .toArray(ExposedPort[]::new);

      cmd.withExposedPorts(flattenedPorts);
    }

    /**
     * Shared with the publish handler so both build ExposedPort the same way. The protocol is
     * upper-cased with Locale.ENGLISH so "tcp" always maps to the TCP constant whatever the
     * default locale is, and a protocol with no matching constant makes valueOf throw
     * IllegalArgumentException.
     */
    static final BiFunction<String, Integer, ExposedPort> newExposedPort =
      (protocol, port) -> new ExposedPort(port, InternetProtocol.valueOf(protocol.toUpperCase(Locale.ENGLISH)));
  }

  @Override
  protected StringListHandler<CreateContainerCmd> addHost(Option option) {
    return new StringListHandler<>(option, (cmd, values) -> findOrCreateHostConfig(cmd).withExtraHosts(values));
  }

  @Override
  protected LabelListHandler<CreateContainerCmd> label(Option option) {
    return new LabelListHandlerImpl<>(option, CreateContainerCmd::getLabels, CreateContainerCmd::withLabels);
  }

  @Override
  protected ListHandler<CreateContainerCmd> securityOpt(Option option) {
    // The values are copied into a fresh ArrayList, so the HostConfig gets its own growable list
    // rather than a fixed-size view of the array.
    return new StringListHandler<>(option, (cmd, values) -> findOrCreateHostConfig(cmd).withSecurityOpts(new ArrayList<>(Arrays.asList(values))));
  }

  @Override
  protected ListHandler<CreateContainerCmd> volume(Option option) {
    return new ListHandler<CreateContainerCmd>(option) {
      @Override
      protected void handleValueList(String[] values) {
        // Splits values by whether they contain a colon. "/data" becomes an anonymous Volume on
        // the command, while "/host:/data:ro" is parsed by FixedBindParser into a Bind on the
        // HostConfig.
        List<Volume> volumes = new ArrayList<>();
        List<Bind> binds = new ArrayList<>();
        for (String value : values) {
          if (!value.contains(":")) {
            volumes.add(new Volume(value));
          }
          else {
            binds.add(FixedBindParser.parse(value));
          }
        }
        // Each list is set only when it is non-empty, so a run with only binds does not clear
        // volumes set elsewhere, and no HostConfig is created when there are no binds.
        if (!volumes.isEmpty()) {
          getCmd().withVolumes(volumes);
        }
        if (!binds.isEmpty()) {
          findOrCreateHostConfig(getCmd()).withBinds(binds);
        }
      }
    };
  }

  @Override
  protected LinkOptionHandler<CreateContainerCmd, ?> link(Option option) {
    // The generic link handler parses name and alias; this subclass only says how to build the
    // docker-java Link from them.
    return new LinkOptionHandler<CreateContainerCmd, Link>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withLinks(value)) {
      @Override
      protected Link createLink(String name, String alias) {
        return new Link(name, alias);
      }
    };
  }

  @Override
  protected ListHandler<CreateContainerCmd> lxcConf(Option option) {
    return new MappedListHandler<>(option, LxcConf.class, source -> {
      // Splits at the first '=' only and trims both sides, so "key = a=b" becomes key "key" and
      // value "a=b". A value without '=' is rejected.
      String[] parts = source.split("=", 2);
      if (parts.length == 2) return new LxcConf(parts[0].trim(), parts[1].trim());
      throw new IllegalOptionException(option, source);
    }, (cmd, value) -> {
      findOrCreateHostConfig(cmd).withLxcConf(value);
    });
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> logDriver(Option option) {
    return new SingleValueHandler<CreateContainerCmd>(option) {
      @Override
      protected void handleEachValue(String value) {
        // The driver name must equal a LoggingType's type string exactly; matching is
        // case-sensitive and the first match wins. The LogConfig is created only when a match is
        // found, so an unknown driver leaves cmd unchanged before the exception.
        for (LogConfig.LoggingType loggingType : LogConfig.LoggingType.values()) {
          if (loggingType.getType().equals(value)) {
            getOrCreateLogConfig(getCmd()).setType(loggingType);
            return;
          }
        }

        throw new IllegalOptionException(getOption(), value);
      }
    };
  }

  @Override
  protected ListHandler<CreateContainerCmd> logOpt(Option option) {
    return new ListHandler<CreateContainerCmd>(option) {
      @Override
      protected void handleValueList(String[] values) {
        for (String value : values) {
          // getOrCreateLogConfig is called on every pass, but only the first pass creates
          // anything; later passes get the same LogConfig back.
          LogConfig logConfig = getOrCreateLogConfig(getCmd());
          Map<String, String> logOptions = logConfig.getConfig();
          // The option map is created lazily and attached to the LogConfig before any put, so
          // entries from earlier log-opt values are kept and added to.
          if (logOptions == null) {
            logOptions = new HashMap<>();
            logConfig.setConfig(logOptions);
          }
          // Splits at the first '=' and trims both parts. "max-size = 10m" stores max-size ->
          // "10m", and a repeated key keeps the last value.
          String[] parts = value.split("=", 2);
          if (parts.length != 2) throw new IllegalOptionException(getOption(), value);
          logOptions.put(parts[0].trim(), parts[1].trim());
        }
      }
    };
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> macAddress(Option option) {
    return new EachValueHandler<>(option, CreateContainerCmd::withMacAddress);
  }

  @Override
  protected PortBindingOptionHandler<CreateContainerCmd> publish(Option option) {
    // Builds a new Ports object from every publish spec and sets it as the whole port-binding
    // list, so bindings from an earlier call are replaced, not merged.
    return new PortBindingOptionHandler<>(option, (cmd, specs) -> {
      Ports ports = new Ports();
      for (DockerPortSpec nextSpec : specs) {
        // Each spec may expand to several container ports, each mapped to its host binding.
        // Container ports are built with the same newExposedPort function that expose uses.
        Map<ExposedPort, Ports.Binding> bindings =
          nextSpec.toNativeMap(ExposeHandler.newExposedPort, Ports.Binding::new);

        bindings.forEach(ports::bind);
      }

      findOrCreateHostConfig(cmd).withPortBindings(ports);
    });
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> publishAll(Option option) {
    return new BooleanOptionHandlerImpl<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withPublishAllPorts(value));
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> privileged(Option option) {
    return new BooleanOptionHandlerImpl<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withPrivileged(value));
  }

  @Override
  protected StringListHandler<CreateContainerCmd> dns(Option option) {
    return new StringListHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withDns(value));
  }

  @Override
  protected StringListHandler<CreateContainerCmd> dnsSearch(Option option) {
    return new StringListHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withDnsSearch(value));
  }

  @Override
  protected MappedListHandler<CreateContainerCmd, ?> volumesFrom(Option option) {
    return new MappedListHandler<>(
      option,
      VolumesFrom.class,
      VolumesFrom::parse, (cmd, value) -> findOrCreateHostConfig(cmd).withVolumesFrom(value)
    );
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> cidfile(Option option) {
    return new EachValueHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withContainerIDFile(value));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> platform(Option option) {
    return new EachValueHandler<>(option, CreateContainerCmd::withPlatform);
  }

  @Override
  protected MappedListHandler<CreateContainerCmd, Capability> capAdd(Option option) {
    // Capability.valueOf needs the exact enum constant name, so the case of the text must match a
    // constant.
    return new MappedListHandler<>(
      option,
      Capability.class,
      Capability::valueOf, (cmd, cap) -> findOrCreateHostConfig(cmd).withCapAdd(cap)
    );
  }

  @Override
  protected MappedListHandler<CreateContainerCmd, ?> capDrop(Option option) {
    return new MappedListHandler<>(
      option,
      Capability.class,
      Capability::valueOf, (cmd, cap) -> findOrCreateHostConfig(cmd).withCapDrop(cap)
    );
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> restart(Option option) {
    // The whole restart text, for example a policy name with an optional retry count, is parsed by
    // RestartPolicy.parse.
    return new EachValueHandler<>(option, (cmd, restart) -> findOrCreateHostConfig(cmd).withRestartPolicy(RestartPolicy.parse(restart)));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> network(Option option) {
    return new SingleValueHandler<CreateContainerCmd>(option) {
      @Override
      protected void handleEachValue(String value) {
        // "none" in any case disables networking on the command itself and sets no network mode;
        // any other value is passed through as the mode name.
        if ("none".equalsIgnoreCase(value)) {
          getCmd().withNetworkDisabled(Boolean.TRUE);
        }
        else {
          findOrCreateHostConfig(getCmd()).withNetworkMode(value);
        }
      }
    };
  }

  @Override
  protected ListHandler<CreateContainerCmd> networkAlias(Option option) {
    // The aliases are set on the command itself, not on the HostConfig.
    return new StringListHandler<>(option, CreateContainerCmd::withAliases);
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> ip(Option option) {
    return new EachValueHandler<>(option, CreateContainerCmd::withIpv4Address);
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> ip6(Option option) {
    return new EachValueHandler<>(option, CreateContainerCmd::withIpv6Address);
  }

  @Override
  protected MappedListHandler<CreateContainerCmd, Device> device(Option option) {
    return new MappedListHandler<>(
      option,
      Device.class,
      Device::parse, (cmd, devices) -> findOrCreateHostConfig(cmd).withDevices(devices)
    );
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> runtime(Option option) {
    return new EachValueHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withRuntime(value));
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> rm(Option option) {
    return new BooleanOptionHandler<CreateContainerCmd>(option) {
      @Override
      protected void handleBooleanValue(boolean value) {
        findOrCreateHostConfig(getCmd()).withAutoRemove(value);
      }
    };
  }

  @Override
  protected IPCOptionHandler<CreateContainerCmd> ipc(Option option) {
    return new IPCOptionHandler<>(option, (cmd, ipcMode) -> findOrCreateHostConfig(cmd).withIpcMode(ipcMode));
  }

  @Override
  protected UlimitOptionHandler<CreateContainerCmd> ulimit(Option option) {
    return new UlimitOptionHandler<CreateContainerCmd>(option) {
      // Copies name, soft and hard limits field for field from the parser's CliUlimit into the
      // docker-java Ulimit.
      private static Ulimit toApiLimit(CliUlimit limit) {
        return new Ulimit(limit.getName(), limit.getSoft(), limit.getHard());
      }

      @Override
      protected void handleUlimits(@NotNull List<CliUlimit> limits) {
        List<Ulimit> apiLimits = limits.stream().map(limit -> toApiLimit(limit)).collect(Collectors.toList());
        // The converted list replaces any ulimits already on the HostConfig.
        findOrCreateHostConfig(getCmd()).withUlimits(apiLimits);
      }
    };
  }

  @Override
  protected StringListHandler<CreateContainerCmd> groupAdd(Option option) {
    // Arrays.asList wraps the values as a fixed-size list, which is handed to withGroupAdd.
    return new StringListHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withGroupAdd(Arrays.<String>asList(value)));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> cgroupParent(Option option) {
    return new EachValueHandler<>(option, (cmd, value) -> findOrCreateHostConfig(cmd).withCgroupParent(value));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> sysctl(Option option) {
    return new EachValueHandler<>(option, (cmd, keyValuePair) -> {
      // A null or empty pair is rejected before the split so that no HostConfig is created for it.
      if (keyValuePair == null || keyValuePair.isEmpty()) {
        throw new IllegalOptionException(option, keyValuePair);
      }
      // Splits at the first '=' without trimming, unlike lxc-conf and log-opt.
      // "net.core.somaxconn=1024" gives key "net.core.somaxconn" and value "1024", and "a=b=c"
      // gives key "a" and value "b=c".
      String[] parts = keyValuePair.split("=", 2);
      if (parts.length != 2) {
        throw new IllegalOptionException(option, keyValuePair);
      }

      HostConfig hostConfig = findOrCreateHostConfig(cmd);

      Map<String, String> allSysctls = hostConfig.getSysctls();
      // The sysctl map is created and attached on first use, so repeated sysctl values accumulate
      // in one map and a repeated key keeps the last value.
      if (allSysctls == null) {
        allSysctls = new HashMap<>();
        hostConfig.withSysctls(allSysctls);
      }
      allSysctls.put(parts[0], parts[1]);
    });
  }

  @Override
  protected GpuDeviceRequestHandler<CreateContainerCmd> gpus(Option option) {
    return new GpuDeviceRequestHandler<CreateContainerCmd>(option) {
      @Override
      protected void handleDeviceRequest(String value, DockerDeviceRequest dto) {
        HostConfig hostConfig = findOrCreateHostConfig(getCmd());
        // The request list is created on first use and each gpus value then appends one
        // DeviceRequest, so several values produce several requests instead of replacing each
        // other.
        if (hostConfig.getDeviceRequests() == null) {
          hostConfig.withDeviceRequests(new ArrayList<>());
        }
        // Driver, count, capabilities, options and device IDs are copied from the parsed settings
        // object onto the docker-java DeviceRequest.
        hostConfig.getDeviceRequests().add(new DeviceRequest()
                                             .withDriver(dto.getDriver())
                                             .withCount(dto.getCount())
                                             .withCapabilities(dto.getCapabilities())
                                             .withOptions(dto.getOptions())
                                             .withDeviceIds(dto.getDeviceIds()));
      }
    };
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> init(Option option) {
    return new BooleanOptionHandler<CreateContainerCmd>(option) {
      @Override
      protected void handleBooleanValue(boolean value) {
        findOrCreateHostConfig(getCmd()).withInit(value);
      }
    };
  }

  /**
   * Returns the LogConfig held by the command's HostConfig, creating both if needed, so the
   * log-driver and log-opt handlers always edit the same object whichever option comes first.
   */
  private static LogConfig getOrCreateLogConfig(CreateContainerCmd cmd) {
    HostConfig hostConfig = findOrCreateHostConfig(cmd);
    LogConfig result = hostConfig.getLogConfig();
    if (result == null) {
      result = new LogConfig();
      hostConfig.withLogConfig(result);
    }
    return result;
  }

  /**
   * Returns the command's HostConfig, creating and attaching a new one when it has none. Because
   * the new object is stored on cmd before it is returned, every handler that calls this writes
   * into one shared HostConfig and no setting is lost to a detached copy.
   */
  private static @NotNull HostConfig findOrCreateHostConfig(CreateContainerCmd cmd) {
    HostConfig result = cmd.getHostConfig();
    if (result == null) {
      result = new HostConfig();
      cmd.withHostConfig(result);
    }
    return result;
  }
}
