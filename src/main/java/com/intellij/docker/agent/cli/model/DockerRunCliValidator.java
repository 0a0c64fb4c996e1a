/*
 * Checks a "docker run" options line and rebuilds it in a normal form. tryValidateCliOptions
 * creates an empty NormalizedCommandLine and runs doParse with the handlers from
 * createAllHandlers; each handler records its option and values with register or registerMany.
 * Most options use the NormalizedCommandLine printers chosen through single, list, flag and size.
 * Numeric options are written from their parsed number. The mount, publish, env-file, gpus and IPC
 * handlers check values and then write back the text as typed, while link and ulimit values are
 * rewritten into a complete form.
 */
package com.intellij.docker.agent.cli.model;

import java.io.File;
import java.util.List;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * `Normalizing` parser of `docker run` options.
 * Produces canonical form of human-entered CLI options: numbers, sizes, ports, mounts and the like are checked by the
 * base parser's handlers, and each option is written back in its long form.
 */
public class DockerRunCliValidator extends DockerRunCliParserBase<NormalizedCommandLine> implements NormalizedCommandLine.CliValidator {

  @Override
  public List<OptionHandler<NormalizedCommandLine>> getHandlers() {
    // Every call builds a new set of handlers.
    return createAllHandlers();
  }

  @Override
  public @NotNull NormalizedCommandLine tryValidateCliOptions(String @NotNull [] optionsLine) throws ParseException {
    // A new command for each call, so nothing carries over between lines; it is returned only if
    // parsing finishes without an exception.
    NormalizedCommandLine cmd = new NormalizedCommandLine();
    try {
      doParse(cmd, optionsLine);
    }
    catch (IllegalOptionException e) {
      // A value the option can't take (a size, a number, a port) is an error of the options line like a syntax error.
      throw new ParseException(e.getMessage());
    }
    return cmd;
  }

  /**
   * Shared factories used by most overrides below; each binds one printer class from
   * NormalizedCommandLine to the given option.
   */
  private static SingleValueHandler<NormalizedCommandLine> single(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  private static StringListHandler<NormalizedCommandLine> list(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  private static BooleanOptionHandler<NormalizedCommandLine> flag(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  private static MemoryOptionHandler<NormalizedCommandLine> size(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  private static MappedListHandler<NormalizedCommandLine, String> mappedList(Option option) {
    // The mapper returns each value unchanged and String.class is the element type, so values are
    // only collected and then recorded together with one registerMany call.
    return new MappedListHandler<>(option, String.class, value -> value, (cmd, values) -> cmd.registerMany(option, values));
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> name(Option option) { return single(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> hostname(Option option) { return single(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> user(Option option) { return single(option); }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memory(Option option) { return size(option); }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memorySwap(Option option) { return size(option); }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memorySwappiness(Option option) { return size(option); }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> shmSize(Option option) { return size(option); }

  @Override
  protected MountOptionHandler<NormalizedCommandLine> mount(Option option) {
    // The mounts are parsed to check them; the text given is what is written back.
    return new MountOptionHandler<>(option, (cmd, mounts) -> { }) {
      @Override
      protected void handleValueList(String[] values) {
        // The base parse runs first, so a rejected mount throws before anything for this option is
        // registered.
        super.handleValueList(values);
        getCmd().registerMany(option, values);
      }
    };
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> kernelMemory(Option option) { return size(option); }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memoryReservation(Option option) { return size(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cpusetCpus(Option option) { return single(option); }

  @Override
  protected IntegerOptionHandler<NormalizedCommandLine> cpuShares(Option option) {
    // The value written is the parsed number printed again, so its text can differ from what was
    // typed.
    return new IntegerOptionHandler<>(option, (cmd, value) -> cmd.register(option, String.valueOf(value)));
  }

  @Override
  protected LongOptionHandler<NormalizedCommandLine> cpuPeriod(Option option) {
    return new LongOptionHandler<>(option, (cmd, value) -> cmd.register(option, String.valueOf(value)));
  }

  @Override
  protected LongOptionHandler<NormalizedCommandLine> cpuQuota(Option option) {
    return new LongOptionHandler<>(option, (cmd, value) -> cmd.register(option, String.valueOf(value)));
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cpusetMems(Option option) { return single(option); }

  @Override
  protected DoubleOptionHandler<NormalizedCommandLine> cpus(Option option) {
    // String.valueOf on a double always prints a decimal point, so a value parsed as 1.0 is
    // written as "1.0".
    return new DoubleOptionHandler<>(option, (cmd, value) -> cmd.register(option, String.valueOf(value)));
  }

  @Override
  protected IntegerOptionHandler<NormalizedCommandLine> blkioWeight(Option option) {
    return new IntegerOptionHandler<>(option, (cmd, value) -> cmd.register(option, String.valueOf(value)));
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> oomKillDisable(Option option) { return flag(option); }

  @Override
  protected AttachOptionHandler<NormalizedCommandLine> attach(Option option) {
    // Each setter ignores the Boolean and records its stream name in lower case, so "STDOUT" is
    // written as "stdout".
    return new AttachOptionHandler<>(option,
                                     (cmd, on) -> cmd.register(option, "stdin"),
                                     (cmd, on) -> cmd.register(option, "stdout"),
                                     (cmd, on) -> cmd.register(option, "stderr"));
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> detach(Option option) { return flag(option); }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> tty(Option option) { return flag(option); }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> interactive(Option option) { return flag(option); }

  @Override
  protected ListHandler<NormalizedCommandLine> env(Option option) { return list(option); }

  @Override
  protected EnvFileListHandler envFile(Option option) {
    // A file that can't be found is left for docker to report: the path is written as given.
    return new EnvFileListHandler(option) {
      @Override
      protected void handleEnvFile(String optionValue, File file) {
        // The raw optionValue is recorded and the resolved File is ignored, so the context folder
        // has no effect on the output.
        getCmd().register(option, optionValue);
      }
    };
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> entrypoint(Option option) { return single(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> workingDir(Option option) { return single(option); }

  @Override
  protected ListHandler<NormalizedCommandLine> expose(Option option) { return list(option); }

  @Override
  protected StringListHandler<NormalizedCommandLine> addHost(Option option) { return list(option); }

  @Override
  protected LabelListHandler<NormalizedCommandLine> label(Option option) { return new NormalizedCommandLine.LabelListPrinter(option); }

  @Override
  protected ListHandler<NormalizedCommandLine> securityOpt(Option option) { return list(option); }

  @Override
  protected ListHandler<NormalizedCommandLine> volume(Option option) { return list(option); }

  @Override
  protected LinkOptionHandler<NormalizedCommandLine, String> link(Option option) {
    // Each link is joined back as name:alias by createLink, so "db" and "db:" are both written as
    // "db:db".
    return new LinkOptionHandler<>(option, (cmd, links) -> cmd.registerMany(option, links.toArray(new String[0]))) {
      @Override
      protected String createLink(String name, String alias) {
        return name + ":" + alias;
      }
    };
  }

  @Override
  protected ListHandler<NormalizedCommandLine> lxcConf(Option option) { return list(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> logDriver(Option option) { return single(option); }

  @Override
  protected ListHandler<NormalizedCommandLine> logOpt(Option option) { return list(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> macAddress(Option option) { return single(option); }

  @Override
  protected PortBindingOptionHandler<NormalizedCommandLine> publish(Option option) {
    // The port specs are parsed to check them; the text given is what is written back.
    return new PortBindingOptionHandler<>(option, (cmd, specs) -> { }) {
      @Override
      protected void handleValueList(String[] values) {
        // Runs first so that an invalid port spec throws before any value for this option is
        // registered.
        super.handleValueList(values);
        getCmd().registerMany(option, values);
      }
    };
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> publishAll(Option option) { return flag(option); }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> privileged(Option option) { return flag(option); }

  @Override
  protected StringListHandler<NormalizedCommandLine> dns(Option option) { return list(option); }

  @Override
  protected StringListHandler<NormalizedCommandLine> dnsSearch(Option option) { return list(option); }

  @Override
  protected MappedListHandler<NormalizedCommandLine, ?> volumesFrom(Option option) { return mappedList(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cidfile(Option option) { return single(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> platform(Option option) { return single(option); }

  @Override
  protected MappedListHandler<NormalizedCommandLine, ?> capAdd(Option option) { return mappedList(option); }

  @Override
  protected MappedListHandler<NormalizedCommandLine, ?> capDrop(Option option) { return mappedList(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> restart(Option option) { return single(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> network(Option option) { return single(option); }

  @Override
  protected ListHandler<NormalizedCommandLine> networkAlias(Option option) { return list(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> ip(Option option) { return single(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> ip6(Option option) { return single(option); }

  @Override
  protected MappedListHandler<NormalizedCommandLine, ?> device(Option option) { return mappedList(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> runtime(Option option) { return single(option); }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> rm(Option option) { return flag(option); }

  @Override
  protected IPCOptionHandler<NormalizedCommandLine> ipc(Option option) {
    // The checked mode is recorded unchanged, including the empty string.
    return new IPCOptionHandler<>(option, (cmd, mode) -> cmd.register(option, mode));
  }

  @Override
  protected UlimitOptionHandler<NormalizedCommandLine> ulimit(Option option) {
    return new UlimitOptionHandler<>(option) {
      @Override
      protected void handleUlimits(@NotNull List<CliUlimit> limits) {
        for (CliUlimit limit : limits) {
          // One register call per limit, always with an explicit hard limit: "nofile=1024" is
          // written as "nofile=1024:1024".
          getCmd().register(option, limit.getName() + "=" + limit.getSoft() + ":" + limit.getHard());
        }
      }
    };
  }

  @Override
  protected StringListHandler<NormalizedCommandLine> groupAdd(Option option) { return list(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cgroupParent(Option option) { return single(option); }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> sysctl(Option option) { return single(option); }

  @Override
  protected GpuDeviceRequestHandler<NormalizedCommandLine> gpus(Option option) {
    return new GpuDeviceRequestHandler<>(option) {
      @Override
      protected void handleDeviceRequest(String value, com.intellij.docker.agent.settings.DockerDeviceRequest dto) {
        // The raw text is recorded and the parsed request is ignored; invalid values have already
        // thrown in the base handler.
        getCmd().register(option, value);
      }
    };
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> init(Option option) { return flag(option); }
}
