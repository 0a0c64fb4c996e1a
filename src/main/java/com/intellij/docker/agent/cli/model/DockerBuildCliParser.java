/*
 * Fills a docker-java BuildImageCmd from docker build style arguments by supplying concrete
 * handlers for the option set declared in DockerBuildCliParserBase. parse runs the inherited
 * doParse on the given command and rewraps ParseException and IllegalOptionException as
 * ApiTaskException. Most factories bind an option straight to a BuildImageCmd setter. The
 * BuildKit-only options (secret, ssh, progress) get handlers that throw
 * UnsupportedOperationException when a value is applied. Build args go through withBuildArg, which
 * can take their values from environment variables.
 */
package com.intellij.docker.agent.cli.model;

import com.github.dockerjava.api.command.BuildImageCmd;
import com.intellij.docker.agent.ApiTaskException;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;

import kotlin.text.StringsKt;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerBuildCliParser extends DockerBuildCliParserBase<BuildImageCmd> {

  /**
   * Only the two parse exceptions are wrapped; an UnsupportedOperationException from the BuildKit
   * handlers or any other runtime exception passes through unchanged.
   */
  public void parse(BuildImageCmd cmd, String[] optionsLine) throws ApiTaskException {
    try {
      super.doParse(cmd, optionsLine);
    }
    catch (ParseException | IllegalOptionException e) {
      throw new ApiTaskException(e);
    }
  }

  /**
   * A value starting with "$env:" is replaced by an environment variable; with key "TOKEN",
   * "$env:" reads TOKEN, "$env:HOME" reads HOME, and an unset variable becomes "". Null and
   * unprefixed values pass through as given.
   */
  public static void withBuildArg(BuildImageCmd cmd, @NotNull String key, @Nullable String value) {
    if (value != null && value.startsWith(BUILD_ARG_FROM_ENV_VAR_PREFIX)) {
      String valueWithoutPrefix = StringsKt.removePrefix(value, BUILD_ARG_FROM_ENV_VAR_PREFIX);
      // A blank remainder, including "$env:  ", means the variable is named after the key itself.
      if (valueWithoutPrefix.isBlank()) {
        value = Optional.ofNullable(System.getenv(key)).orElse("");
      }
      else {
        value = Optional.ofNullable(System.getenv(valueWithoutPrefix)).orElse("");
      }
    }
    cmd.withBuildArg(key, value);
  }

  @Override
  protected LabelListHandler<BuildImageCmd> buildArgs(Option option) {
    // Each parsed build arg goes through withBuildArg separately so every value gets the
    // environment-variable substitution, instead of being stored as one map.
    return new LabelListHandler<BuildImageCmd>(option) {

      @Override
      protected void handleLabelsMap(Map<String, String> parsedMap) {
        if (parsedMap == null) return;
        for (Map.Entry<String, String> entry : parsedMap.entrySet()) {
          withBuildArg(getCmd(), entry.getKey(), entry.getValue());
        }
      }
    };
  }

  @Override
  protected CliParserBase.ListHandler<BuildImageCmd> secrets(Option option) {
    // Registered only when BuildKit is enabled, and then fails as soon as the option carries
    // values.
    return new CliParserBase.StringListHandler<>(option, (cmd, strings) -> {
      throw new UnsupportedOperationException("'secret' argument does not supported in docker-java");
    });
  }

  @Override
  protected CliParserBase.SingleValueHandler<BuildImageCmd> progress(Option option) {
    return new CliParserBase.EachValueHandler<>(option, (cmd, s) -> {
      throw new UnsupportedOperationException("'progress' argument does not supported in docker-java");
    });
  }

  @Override
  protected CliParserBase.ListHandler<BuildImageCmd> ssh(Option option) {
    return new CliParserBase.StringListHandler<>(option, (cmd, strings) -> {
      throw new UnsupportedOperationException("'ssh' argument does not supported in docker-java");
    });
  }

  @Override
  protected DockerBuildCliParserBase.CommaSeparatedListHandler<BuildImageCmd> cacheFrom(Option option) {
    // The LinkedHashSet keeps first-seen order and drops repeats: "--cache-from a,b --cache-from
    // a" yields {a, b}.
    return new CommaSeparatedListHandler<>(option, (cmd, strings) -> {
      cmd.withCacheFrom(new LinkedHashSet<>(Arrays.asList(strings)));
    });
  }

  @Override
  protected CliParserBase.EachValueHandler<BuildImageCmd> cpuShares(Option option) {
    // The value goes to the command as the raw string, without numeric parsing.
    return new EachValueHandler<>(option, BuildImageCmd::withCpushares);
  }

  @Override
  protected CliParserBase.SingleValueHandler<BuildImageCmd> cpusetCpus(Option option) {
    return new EachValueHandler<>(option, BuildImageCmd::withCpusetcpus);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<BuildImageCmd> forceRm(Option option) {
    // A bare "--force-rm" sets true, as for the other boolean flags here.
    return new BooleanOptionHandlerImpl<>(option, BuildImageCmd::withForcerm);
  }

  @Override
  protected LabelListHandler<BuildImageCmd> label(Option option) {
    // New labels are merged over any labels the command already holds rather than replacing them.
    return new LabelListHandlerImpl<>(option, BuildImageCmd::getLabels, BuildImageCmd::withLabels);
  }

  @Override
  protected MemoryOptionHandler<BuildImageCmd> memory(Option option) {
    // Sizes like "512m" reach withMemory as byte counts, and the same holds for memory-swap and
    // shm-size below.
    return new MemoryOptionHandler<>(option, BuildImageCmd::withMemory);
  }

  @Override
  protected MemoryOptionHandler<BuildImageCmd> memorySwap(Option option) {
    return new MemoryOptionHandler<>(option, BuildImageCmd::withMemswap);
  }

  @Override
  protected MemoryOptionHandler<BuildImageCmd> shmSize(Option option) {
    return new MemoryOptionHandler<>(option, BuildImageCmd::withShmsize);
  }

  @Override
  protected CliParserBase.SingleValueHandler<BuildImageCmd> network(Option option) {
    return new EachValueHandler<>(option, BuildImageCmd::withNetworkMode);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<BuildImageCmd> noCache(Option option) {
    return new BooleanOptionHandlerImpl<>(option, BuildImageCmd::withNoCache);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<BuildImageCmd> pull(Option option) {
    return new BooleanOptionHandlerImpl<>(option, BuildImageCmd::withPull);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<BuildImageCmd> quiet(Option option) {
    return new BooleanOptionHandlerImpl<>(option, BuildImageCmd::withQuiet);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<BuildImageCmd> rm(Option option) {
    return new BooleanOptionHandlerImpl<>(option, BuildImageCmd::withRemove);
  }

  @Override
  protected CliParserBase.SingleValueHandler<BuildImageCmd> target(Option option) {
    return new EachValueHandler<>(option, BuildImageCmd::withTarget);
  }

  @Override
  protected CliParserBase.SingleValueHandler<BuildImageCmd> platform(Option option) {
    return new EachValueHandler<>(option, BuildImageCmd::withPlatform);
  }
}
