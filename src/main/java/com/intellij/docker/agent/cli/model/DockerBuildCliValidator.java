/*
 * Turns a user-typed `docker build` options array into a NormalizedCommandLine by plugging
 * per-option handlers into the shared base parser. tryValidateCliOptions creates an empty result
 * and hands it to the base class's doParse, which walks the tokens and fills the result through
 * handlers that the factory overrides below supply. Each override binds one Option to a handler of
 * its kind: single value, string list, boolean, label list or memory size.
 */
package com.intellij.docker.agent.cli.model;

import java.util.List;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * `Normalizing` parser of `docker build` options.
 * Produces canonical form of human-entered CLI options.
 */
public class DockerBuildCliValidator extends DockerBuildCliParserBase<NormalizedCommandLine> implements NormalizedCommandLine.CliValidator {

  @Override
  public List<OptionHandler<NormalizedCommandLine>> getHandlers() {
    // The handler list comes from the base class and is not cached here, so each call returns
    // whatever createAllHandlers builds.
    return createAllHandlers();
  }

  @Override
  public @NotNull NormalizedCommandLine tryValidateCliOptions(String @NotNull [] optionsLine)
    throws ParseException {
    // A fresh result for each call keeps one parse from carrying options into the next; doParse
    // fills it in place, and any ParseException propagates instead of a partly filled result being
    // returned.
    NormalizedCommandLine cmd = new NormalizedCommandLine();
    doParse(cmd, optionsLine);
    return cmd;
  }

  @Override
  protected LabelListHandler<NormalizedCommandLine> buildArgs(Option option) {
    // Build args are handled by the same LabelListPrinter type as label, each bound to its own
    // Option.
    return new NormalizedCommandLine.LabelListPrinter(option);
  }

  @Override
  protected CommaSeparatedListHandler<NormalizedCommandLine> cacheFrom(Option option) {
    // This is the only override that uses a plain CommaSeparatedListHandler rather than a
    // NormalizedCommandLine printer; the lambda registers all parsed values under this option in a
    // single registerMany call.
    return new CommaSeparatedListHandler<>(option, (cmd, labels) -> cmd.registerMany(option, labels));
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cpuShares(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> progress(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cpusetCpus(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> secrets(Option option) {
    // Secrets and ssh both use StringListPrinter, each bound to its own Option.
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> ssh(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> forceRm(Option option) {
    // forceRm, noCache, pull, quiet and rm are all flags written by BooleanValuePrinter.
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected LabelListHandler<NormalizedCommandLine> label(Option option) {
    return new NormalizedCommandLine.LabelListPrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memory(Option option) {
    // memory, memorySwap and shmSize share MemoryOptionPrinter.
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memorySwap(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> shmSize(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> network(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> noCache(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> pull(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> quiet(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> rm(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> target(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> platform(Option option) {
    // Like target, network, progress, cpuShares and cpusetCpus, platform is a single value written
    // by SingleValuePrinter.
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }
}
