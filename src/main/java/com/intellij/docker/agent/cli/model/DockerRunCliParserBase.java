/*
 * Builds the option handlers for a "docker run" options line and holds value parsing shared by
 * subclasses. createAllHandlers pairs each option, built from a long name and sometimes a short
 * letter, with a handler returned by an abstract factory method that a subclass implements. The
 * nested handlers parse and check mounts, attach streams, links, port specs, IPC modes, ulimits
 * and GPU requests. Each throws IllegalOptionException on a value it rejects; otherwise it passes
 * the result to a setter or an abstract hook, together with the command object that getCmd
 * returns. The context folder is read only when env-file values are handled, so it must be set
 * before then to have any effect.
 */
package com.intellij.docker.agent.cli.model;

import com.github.dockerjava.api.model.Mount;
import com.intellij.docker.agent.settings.DockerDeviceRequest;
import com.intellij.docker.agent.settings.DockerMount;
import com.intellij.docker.agent.settings.DockerPortSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import org.apache.commons.cli.Option;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares the "docker run" options and lets each subclass supply the handler that applies them.
 * Relative paths in option values (--env-file) are resolved against the context folder.
 */
public abstract class DockerRunCliParserBase<CMD> extends CliParserBase<CMD> {
  /**
   * Base folder for relative --env-file paths; while null, a relative path stays a relative File
   * and so resolves against the process working directory.
   */
  private @Nullable File myContextFolder;

  public @Nullable File getContextFolder() {
    return myContextFolder;
  }

  public void setContextFolder(@Nullable File contextFolder) {
    myContextFolder = contextFolder;
  }

  @Override
  public List<OptionHandler<CMD>> createAllHandlers() {
    // Each call builds new Option objects and asks the factories for new handlers, returned in the
    // order added here.
    LinkedList<OptionHandler<CMD>> result = new LinkedList<>();
    // The letter passed to builder13 gives the short name, as in -h for --hostname; a call with no
    // argument leaves the option with only its long name, so "--name" is accepted but no short
    // form is.
    result.add(name(builder13().longOpt("name").hasArg().build()));
    result.add(hostname(builder13("h").longOpt("hostname").hasArg().build()));
    result.add(user(builder13("u").longOpt("user").hasArg().build()));
    result.add(memory(builder13("m").longOpt("memory").hasArg().build()));
    result.add(memorySwap(builder13().longOpt("memory-swap").hasArg().build()));
    result.add(memorySwappiness(builder13().longOpt("memory-swappiness").hasArg().build()));
    result.add(shmSize(builder13().longOpt("shm-size").hasArg().build()));
    result.add(mount(builder13().longOpt("mount").hasArg().build()));
    result.add(kernelMemory(builder13().longOpt("kernel-memory").hasArg().build()));
    result.add(memoryReservation(builder13().longOpt("memory-reservation").hasArg().build()));
    result.add(cpusetCpus(builder13().longOpt("cpuset-cpus").hasArg().build()));
    result.add(cpuShares(builder13("c").longOpt("cpu-shares").hasArg().build()));
    result.add(cpuPeriod(builder13().longOpt("cpu-period").hasArg().build()));
    result.add(cpuQuota(builder13().longOpt("cpu-quota").hasArg().build()));
    result.add(cpusetMems(builder13().longOpt("cpuset-mems").hasArg().build()));
    result.add(cpus(builder13().longOpt("cpus").hasArg().build()));
    result.add(blkioWeight(builder13().longOpt("blkio-weight").hasArg().build()));
    // Boolean flags with only a long name take an optional value ("--rm" or "--rm=false"); those
    // with a short name take none, so "-it" is read as "-i -t".
    result.add(oomKillDisable(builder13().longOpt("oom-kill-disable").hasArg().optionalArg(true).build()));
    result.add(attach(builder13("a").longOpt("attach").hasArg().build()));
    // With no hasArg, --detach never takes a value, so "-d" alone switches it on.
    result.add(detach(builder13("d").longOpt("detach").build()));
    result.add(tty(builder13("t").longOpt("tty").build()));
    result.add(interactive(builder13("i").longOpt("interactive").build()));
    result.add(env(builder13("e").longOpt("env").hasArg().build()));
    result.add(envFile(builder13().longOpt("env-file").hasArg().build()));
    result.add(entrypoint(builder13().longOpt("entrypoint").hasArg().build()));
    result.add(workingDir(builder13("w").longOpt("workdir").hasArg().build()));
    result.add(expose(builder13().longOpt("expose").hasArg().build()));
    result.add(addHost(builder13().longOpt("add-host").hasArg().build()));
    result.add(label(builder13("l").longOpt("label").hasArg().build()));
    result.add(securityOpt(builder13().longOpt("security-opt").hasArg().build()));
    result.add(volume(builder13("v").longOpt("volume").hasArg().build()));
    result.add(link(builder13().longOpt("link").hasArg().build()));
    result.add(lxcConf(builder13().longOpt("lxc-conf").hasArg().build()));
    result.add(logDriver(builder13().longOpt("log-driver").hasArg().build()));
    result.add(logOpt(builder13().longOpt("log-opt").hasArg().build()));
    result.add(macAddress(builder13().longOpt("mac-address").hasArg().build()));
    result.add(publish(builder13("p").longOpt("publish").hasArg().build()));
    result.add(publishAll(builder13("P").longOpt("publish-all").build()));
    // --privileged, --rm and --init follow the optional-value rule above, so "--privileged" and
    // "--privileged=false" both parse.
    result.add(privileged(builder13().longOpt("privileged").hasArg().optionalArg(true).build()));
    result.add(dns(builder13().longOpt("dns").hasArg().build()));
    result.add(dnsSearch(builder13().longOpt("dns-search").hasArg().build()));
    result.add(volumesFrom(builder13().longOpt("volumes-from").hasArg().build()));
    result.add(cidfile(builder13().longOpt("cidfile").hasArg().build()));
    result.add(platform(builder13().longOpt("platform").hasArg().build()));
    result.add(capAdd(builder13().longOpt("cap-add").hasArg().build()));
    result.add(capDrop(builder13().longOpt("cap-drop").hasArg().build()));
    result.add(restart(builder13().longOpt("restart").hasArg().build()));
    result.add(network(builder13().longOpt("network").hasArg().build()));
    result.add(networkAlias(builder13().longOpt("network-alias").hasArg().build()));
    result.add(ip(builder13().longOpt("ip").hasArg().build()));
    result.add(ip6(builder13().longOpt("ip6").hasArg().build()));
    result.add(device(builder13().longOpt("device").hasArg().build()));
    result.add(runtime(builder13().longOpt("runtime").hasArg().build()));
    result.add(rm(builder13().longOpt("rm").hasArg().optionalArg(true).build()));
    result.add(ipc(builder13().longOpt("ipc").hasArg().build()));
    result.add(ulimit(builder13().longOpt("ulimit").hasArg().build()));
    result.add(groupAdd(builder13().longOpt("group-add").hasArg().build()));
    result.add(cgroupParent(builder13().longOpt("cgroup-parent").hasArg().build()));
    result.add(sysctl(builder13().longOpt("sysctl").hasArg().build()));
    result.add(gpus(builder13().longOpt("gpus").hasArg().build()));
    result.add(init(builder13().longOpt("init").hasArg().optionalArg(true).build()));
    return result;
  }

  /**
   * Each factory receives the Option built in createAllHandlers and must return a handler bound to
   * it; the declared return type fixes how that option's values are parsed before the subclass
   * sees them.
   */
  protected abstract SingleValueHandler<CMD> name(Option option);

  protected abstract SingleValueHandler<CMD> hostname(Option option);

  protected abstract SingleValueHandler<CMD> user(Option option);

  protected abstract MemoryOptionHandler<CMD> memory(Option option);

  protected abstract MemoryOptionHandler<CMD> memorySwap(Option option);

  protected abstract MemoryOptionHandler<CMD> memorySwappiness(Option option);

  protected abstract MemoryOptionHandler<CMD> shmSize(Option option);

  protected abstract MountOptionHandler<CMD> mount(Option option);

  protected abstract MemoryOptionHandler<CMD> kernelMemory(Option option);

  protected abstract MemoryOptionHandler<CMD> memoryReservation(Option option);

  protected abstract SingleValueHandler<CMD> cpusetCpus(Option option);

  protected abstract IntegerOptionHandler<CMD> cpuShares(Option option);

  protected abstract LongOptionHandler<CMD> cpuPeriod(Option option);

  protected abstract LongOptionHandler<CMD> cpuQuota(Option option);

  protected abstract SingleValueHandler<CMD> cpusetMems(Option option);

  protected abstract DoubleOptionHandler<CMD> cpus(Option option);

  protected abstract IntegerOptionHandler<CMD> blkioWeight(Option option);

  protected abstract BooleanOptionHandler<CMD> oomKillDisable(Option option);

  protected abstract AttachOptionHandler<CMD> attach(Option option);

  protected abstract BooleanOptionHandler<CMD> detach(Option option);

  protected abstract BooleanOptionHandler<CMD> tty(Option option);

  protected abstract BooleanOptionHandler<CMD> interactive(Option option);

  protected abstract ListHandler<CMD> env(Option option);

  /**
   * EnvFileListHandler is an inner class, not a static one, so it can only be created through an
   * instance of this parser, which is where it reads the context folder from.
   */
  protected abstract EnvFileListHandler envFile(Option option);

  protected abstract SingleValueHandler<CMD> entrypoint(Option option);

  protected abstract SingleValueHandler<CMD> workingDir(Option option);

  protected abstract ListHandler<CMD> expose(Option option);

  protected abstract StringListHandler<CMD> addHost(Option option);

  protected abstract LabelListHandler<CMD> label(Option option);

  protected abstract ListHandler<CMD> securityOpt(Option option);

  protected abstract ListHandler<CMD> volume(Option option);

  /**
   * The link element type is left to the subclass, which supplies it through createLink.
   */
  protected abstract LinkOptionHandler<CMD, ?> link(Option option);

  protected abstract ListHandler<CMD> lxcConf(Option option);

  protected abstract SingleValueHandler<CMD> logDriver(Option option);

  protected abstract ListHandler<CMD> logOpt(Option option);

  protected abstract SingleValueHandler<CMD> macAddress(Option option);

  protected abstract PortBindingOptionHandler<CMD> publish(Option option);

  protected abstract BooleanOptionHandler<CMD> publishAll(Option option);

  protected abstract BooleanOptionHandler<CMD> privileged(Option option);

  protected abstract StringListHandler<CMD> dns(Option option);

  protected abstract StringListHandler<CMD> dnsSearch(Option option);

  protected abstract MappedListHandler<CMD, ?> volumesFrom(Option option);

  protected abstract SingleValueHandler<CMD> cidfile(Option option);

  protected abstract SingleValueHandler<CMD> platform(Option option);

  protected abstract MappedListHandler<CMD, ?> capAdd(Option option);

  protected abstract MappedListHandler<CMD, ?> capDrop(Option option);

  protected abstract SingleValueHandler<CMD> restart(Option option);

  protected abstract SingleValueHandler<CMD> network(Option option);

  protected abstract ListHandler<CMD> networkAlias(Option option);

  protected abstract SingleValueHandler<CMD> ip(Option option);

  protected abstract SingleValueHandler<CMD> ip6(Option option);

  protected abstract MappedListHandler<CMD, ?> device(Option option);

  protected abstract SingleValueHandler<CMD> runtime(Option option);

  protected abstract BooleanOptionHandler<CMD> rm(Option option);

  protected abstract IPCOptionHandler<CMD> ipc(Option option);

  protected abstract UlimitOptionHandler<CMD> ulimit(Option option);

  protected abstract StringListHandler<CMD> groupAdd(Option option);

  protected abstract SingleValueHandler<CMD> cgroupParent(Option option);

  protected abstract SingleValueHandler<CMD> sysctl(Option option);

  protected abstract GpuDeviceRequestHandler<CMD> gpus(Option option);

  protected abstract BooleanOptionHandler<CMD> init(Option option);

  /**
   * Reads each --env-file; a relative path is taken from the context folder when one is set.
   */
  protected abstract class EnvFileListHandler extends ListHandler<CMD> {
    protected EnvFileListHandler(Option option) {
      super(option);
    }

    @Override
    protected void handleValueList(String[] values) {
      // Values are resolved and passed on one at a time; for example, with context folder /proj,
      // "vars.env" becomes /proj/vars.env and "/etc/vars.env" is used unchanged.
      for (String value : values) {
        File file = new File(value);
        // Absolute paths are never rebased, and a relative path is left relative when no context
        // folder is set.
        if (!file.isAbsolute() && myContextFolder != null) {
          file = new File(myContextFolder, value);
        }
        handleEnvFile(value, file);
      }
    }

    /**
     * optionValue is the text as typed and file is the resolved path; each implementation decides
     * which one to use.
     */
    protected abstract void handleEnvFile(String optionValue, File file);
  }

  /**
   * --mount values: {@code type=bind,source=/a,target=/b[,readonly]}.
   */
  public static class MountOptionHandler<CMD> extends ListHandler<CMD> {
    /**
     * Called once per handleValueList call with the command and every mount from that call.
     */
    private final BiConsumer<? super CMD, List<Mount>> mySetter;

    public MountOptionHandler(Option option, BiConsumer<? super CMD, List<Mount>> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleValueList(String[] values) {
      // All values are converted before the setter runs, so one rejected value throws and the
      // setter is never called for that batch.
      List<Mount> mounts = new ArrayList<>();
      for (String value : values) {
        DockerMount mount = DockerMount.fromString(value);
        // A value whose parsed target is empty is rejected, with the raw text placed in the
        // exception; no other check is made here.
        if (mount.getTarget().isEmpty()) throw new IllegalOptionException(getOption(), value);
        // Converted to the docker-java Mount type that the setter expects.
        mounts.add(mount.toClientMount());
      }
      mySetter.accept(getCmd(), mounts);
    }
  }

  /**
   * --attach values: stdin, stdout, stderr (any case); each one named is attached.
   */
  public static class AttachOptionHandler<CMD> extends ListHandler<CMD> {
    /**
     * Each setter is only ever called with TRUE, once for every time its stream is named; none is
     * called with false.
     */
    private final BiConsumer<? super CMD, Boolean> myStdinSetter;
    private final BiConsumer<? super CMD, Boolean> myStdoutSetter;
    private final BiConsumer<? super CMD, Boolean> myStderrSetter;

    public AttachOptionHandler(Option option,
                               BiConsumer<? super CMD, Boolean> stdinSetter,
                               BiConsumer<? super CMD, Boolean> stdoutSetter,
                               BiConsumer<? super CMD, Boolean> stderrSetter) {
      super(option);
      myStdinSetter = stdinSetter;
      myStdoutSetter = stdoutSetter;
      myStderrSetter = stderrSetter;
    }

    @Override
    protected void handleValueList(String[] values) {
      for (String value : values) {
        // Lower-casing with Locale.ENGLISH makes "STDIN" match "stdin" even where the default
        // locale changes how "I" is lower-cased.
        switch (value.toLowerCase(Locale.ENGLISH)) {
          case "stdin" -> myStdinSetter.accept(getCmd(), Boolean.TRUE);
          case "stdout" -> myStdoutSetter.accept(getCmd(), Boolean.TRUE);
          case "stderr" -> myStderrSetter.accept(getCmd(), Boolean.TRUE);
          // Streams named earlier in the list have already been set when a later unknown value
          // throws.
          default -> throw new IllegalOptionException(getOption(), value);
        }
      }
    }
  }

  /**
   * --link values {@code name[:alias]}; a link without an alias uses its name.
   */
  public static abstract class LinkOptionHandler<CMD, LINK> extends ListHandler<CMD> {
    private final BiConsumer<? super CMD, List<LINK>> mySetter;

    public LinkOptionHandler(Option option, BiConsumer<? super CMD, List<LINK>> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleValueList(String[] values) {
      List<LINK> links = new ArrayList<>();
      for (String value : values) {
        // The limit of 2 keeps further colons in the alias: "db:database" gives name db and alias
        // database, "a:b:c" gives name a and alias "b:c", and "db" or "db:" both give alias db.
        String[] parts = value.split(":", 2);
        // An empty name, as in ":x", is rejected.
        if (parts[0].isEmpty()) throw new IllegalOptionException(getOption(), value);
        links.add(createLink(parts[0], parts.length == 2 && !parts[1].isEmpty() ? parts[1] : parts[0]));
      }
      mySetter.accept(getCmd(), links);
    }

    protected abstract LINK createLink(String name, String alias);
  }

  /**
   * --publish values, see {@link DockerPortSpec}.
   */
  public static class PortBindingOptionHandler<CMD> extends ListHandler<CMD> {
    private final BiConsumer<? super CMD, List<DockerPortSpec>> mySetter;

    public PortBindingOptionHandler(Option option, BiConsumer<? super CMD, List<DockerPortSpec>> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleValueList(String[] values) {
      List<DockerPortSpec> specs = new ArrayList<>();
      for (String value : values) {
        // A port spec that DockerPortSpec rejects is rethrown with the option and the raw value,
        // and the original exception is kept as the cause.
        try {
          specs.add(DockerPortSpec.fromString(value));
        }
        catch (IllegalArgumentException e) {
          throw new IllegalOptionException(getOption(), value, e);
        }
      }
      // Reached only when every value has parsed, so the setter sees either the whole list or
      // nothing.
      mySetter.accept(getCmd(), specs);
    }
  }

  /**
   * --ipc: "", none, private, shareable, host or container:NAME.
   */
  public static class IPCOptionHandler<CMD> extends SingleValueHandler<CMD> {
    private final BiConsumer<? super CMD, String> mySetter;

    public IPCOptionHandler(Option option, BiConsumer<? super CMD, String> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleEachValue(String value) {
      // Matching is exact and case-sensitive, so "Host" is rejected; the empty string is accepted;
      // "container:" alone fails because the length must exceed 10, while "container:db" (12)
      // passes.
      boolean valid = value.isEmpty() || value.equals("none") || value.equals("private") || value.equals("shareable") ||
                      value.equals("host") || (value.startsWith("container:") && value.length() > "container:".length());
      if (!valid) throw new IllegalOptionException(getOption(), value);
      mySetter.accept(getCmd(), value);
    }
  }

  /**
   * A --ulimit value {@code name=soft[:hard]}; without a hard limit it equals the soft one.
   */
  public static final class CliUlimit {
    /**
     * The constructor takes the values as given; UlimitOptionHandler checks soft <= hard before it
     * creates one.
     */
    private final String myName;
    private final long mySoft;
    private final long myHard;

    public CliUlimit(@NotNull String name, long soft, long hard) {
      myName = name;
      mySoft = soft;
      myHard = hard;
    }

    public String getName() {
      return myName;
    }

    public long getSoft() {
      return mySoft;
    }

    public long getHard() {
      return myHard;
    }
  }

  /**
   * Parses every --ulimit value into a CliUlimit and passes the whole list to handleUlimits in one
   * call.
   */
  public static abstract class UlimitOptionHandler<CMD> extends ListHandler<CMD> {
    public UlimitOptionHandler(Option option) {
      super(option);
    }

    @Override
    protected void handleValueList(String[] values) {
      List<CliUlimit> limits = new ArrayList<>();
      for (String value : values) {
        // "nofile=1024:2048" splits into name nofile and limits "1024:2048"; "nofile" (no '=') and
        // "=5" (empty name) are rejected.
        String[] nameAndLimits = value.split("=", 2);
        if (nameAndLimits.length != 2 || nameAndLimits[0].isEmpty()) throw new IllegalOptionException(getOption(), value);
        String[] softAndHard = nameAndLimits[1].split(":", 2);
        try {
          // Empty or non-numeric limits such as "nofile=" or "nofile=1:" throw
          // NumberFormatException, which is turned into IllegalOptionException below; negative
          // numbers parse.
          long soft = Long.parseLong(softAndHard[0]);
          // Without a hard part, hard equals soft: "nofile=1024" gives 1024 and 1024.
          long hard = softAndHard.length == 2 ? Long.parseLong(softAndHard[1]) : soft;
          // "nofile=2048:1024" is rejected here; this exception is not a NumberFormatException, so
          // it passes the catch below unchanged.
          if (soft > hard) throw new IllegalOptionException(getOption(), value);
          limits.add(new CliUlimit(nameAndLimits[0], soft, hard));
        }
        catch (NumberFormatException e) {
          // The exception is rethrown without the NumberFormatException as its cause.
          throw new IllegalOptionException(getOption(), value);
        }
      }
      // Never reached if any value fails, so handleUlimits never receives a partial list.
      handleUlimits(limits);
    }

    protected abstract void handleUlimits(@NotNull List<CliUlimit> limits);
  }

  /**
   * --gpus values, see {@link DockerDeviceRequest#parse}.
   */
  public static abstract class GpuDeviceRequestHandler<CMD> extends ListHandler<CMD> {
    public GpuDeviceRequestHandler(Option option) {
      super(option);
    }

    @Override
    protected void handleValueList(String[] values) {
      // Unlike the list handlers above, each request is passed on as soon as it parses, so earlier
      // values have already been handled when a later one throws.
      for (String value : values) {
        DockerDeviceRequest request;
        try {
          request = DockerDeviceRequest.parse(value);
        }
        catch (IllegalArgumentException e) {
          throw new IllegalOptionException(getOption(), value, e);
        }
        handleDeviceRequest(value, request);
      }
    }

    /**
     * value is the raw text and dto its parsed form; both are given so an implementation can use
     * either one.
     */
    protected abstract void handleDeviceRequest(String value, DockerDeviceRequest dto);
  }
}
