/*
 * Declares the docker build option set as abstract factory methods that each take a prebuilt
 * Option and return the handler a subclass binds to its own command type. createAllHandlers builds
 * the options, all with long names and three with the short aliases c, m and q, and collects the
 * handlers in a fixed order. The secret, ssh and progress options are added only after
 * enableBuildKit(true). Boolean flags are declared with an optional argument so both "--pull" and
 * "--pull=false" parse. CommaSeparatedListHandler splits comma-joined values before the
 * string-list setter sees them.
 */
package com.intellij.docker.agent.cli.model;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.cli.Option;

public abstract class DockerBuildCliParserBase<CMD> extends CliParserBase<CMD> {
  /**
   * Marks a build-arg value to be read from an environment variable; the substitution itself
   * happens in DockerBuildCliParser.withBuildArg.
   */
  public static final String BUILD_ARG_FROM_ENV_VAR_PREFIX = "$env:";

  /**
   * Read in createAllHandlers on every parse, so enableBuildKit must be called before parsing; it
   * defaults to off.
   */
  private boolean myIsBuildKitEnabled = false;

  public List<OptionHandler<CMD>> createAllHandlers() {
    LinkedList<OptionHandler<CMD>> result = new LinkedList<>();
    result.add(buildArgs(buildArgsOption()));
    result.add(cacheFrom(builder13().longOpt("cache-from").hasArg().build()));
    result.add(cpuShares(builder13("c").longOpt("cpu-shares").hasArg().build()));
    result.add(cpusetCpus(builder13().longOpt("cpuset-cpus").hasArg().build()));
    // hasArg with optionalArg(true) lets the flag appear bare or with an explicit true/false
    // value.
    result.add(forceRm(builder13().longOpt("force-rm").hasArg().optionalArg(true).build()));
    result.add(label(builder13().longOpt("label").hasArg().build()));
    result.add(memory(builder13("m").longOpt("memory").hasArg().build()));
    result.add(memorySwap(builder13().longOpt("memory-swap").hasArg().build()));
    result.add(shmSize(builder13().longOpt("shm-size").hasArg().build()));
    result.add(network(builder13().longOpt("network").hasArg().build()));
    result.add(noCache(builder13().longOpt("no-cache").hasArg().optionalArg(true).build()));
    result.add(pull(builder13().longOpt("pull").hasArg().optionalArg(true).build()));
    result.add(quiet(builder13("q").longOpt("quiet").hasArg().optionalArg(true).build()));
    result.add(rm(builder13().longOpt("rm").hasArg().optionalArg(true).build()));

    result.add(target(builder13().longOpt("target").hasArg().build()));
    result.add(platform(builder13().longOpt("platform").hasArg().build()));
    // BuildKit-specific options
    if (myIsBuildKitEnabled) {
      result.add(secrets(builder13().longOpt("secret").hasArg().build()));
      result.add(ssh(builder13().longOpt("ssh").hasArg().build()));
      result.add(progress(builder13().longOpt("progress").hasArg().build()));
    }
    return result;
  }

  public void enableBuildKit(Boolean enable) {
    myIsBuildKitEnabled = enable;
  }

  /**
   * Public and static so the same build-arg option definition can be built outside
   * createAllHandlers.
   */
  public static Option buildArgsOption() {
    return builder13().longOpt("build-arg").hasArg().build();
  }

  protected abstract ListHandler<CMD> ssh(Option option);

  protected abstract SingleValueHandler<CMD> progress(Option option);

  protected abstract ListHandler<CMD> secrets(Option option);

  protected abstract LabelListHandler<CMD> buildArgs(Option option);

  protected abstract CommaSeparatedListHandler<CMD> cacheFrom(Option option);

  protected abstract SingleValueHandler<CMD> cpuShares(Option option);

  protected abstract SingleValueHandler<CMD> cpusetCpus(Option option);

  protected abstract BooleanOptionHandler<CMD> forceRm(Option option);

  protected abstract LabelListHandler<CMD> label(Option option);

  protected abstract MemoryOptionHandler<CMD> memory(Option option);

  protected abstract MemoryOptionHandler<CMD> memorySwap(Option option);

  protected abstract MemoryOptionHandler<CMD> shmSize(Option option);

  protected abstract SingleValueHandler<CMD> network(Option option);

  protected abstract BooleanOptionHandler<CMD> noCache(Option option);

  protected abstract BooleanOptionHandler<CMD> pull(Option option);

  protected abstract BooleanOptionHandler<CMD> quiet(Option option);

  protected abstract BooleanOptionHandler<CMD> rm(Option option);

  protected abstract SingleValueHandler<CMD> target(Option option);

  protected abstract SingleValueHandler<CMD> platform(Option option);


  /**
   * Flattens values such as "a,b" and repeated occurrences into one list of pieces, skipping empty
   * ones.
   */
  protected static class CommaSeparatedListHandler<CMD> extends StringListHandler<CMD> {

    public CommaSeparatedListHandler(Option option, BiConsumer<CMD, String[]> setter) {
      super(option, setter);
    }

    @Override
    protected void handleValueList(String[] values) {
      List<String> pieces = new LinkedList<>();
      if (values != null) {
        for (String next : values) {
          // Empty pieces are skipped, so "a,,b" gives ["a", "b"].
          for (String nextPiece : next.split(",")) { //NON-NLS
            if (!nextPiece.isEmpty()) {
              pieces.add(nextPiece);
            }
          }
        }
      }
      // The flattened array goes to StringListHandler, which passes it to the setter in one call.
      super.handleValueList(pieces.toArray(new String[0]));
    }
  }
}
