package com.intellij.docker.agent.cli.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * The canonical form of options typed by a user: every option under its long name ("-m 1g" becomes
 * "--memory 1073741824"), in the order the validator declares them, one value per occurrence.
 */
public class NormalizedCommandLine {
  private final List<String> myArguments = new ArrayList<>();

  /**
   * Checks and normalizes an options line; a syntax error or a bad value throws.
   */
  public interface CliValidator {
    List<CliParserBase.OptionHandler<NormalizedCommandLine>> getHandlers();

    @NotNull
    NormalizedCommandLine tryValidateCliOptions(String @NotNull [] optionsLine) throws ParseException;
  }

  public void register(@NotNull Option option, @NotNull String value) {
    myArguments.add(optionName(option));
    myArguments.add(value);
  }

  public void registerFlag(@NotNull Option option) {
    myArguments.add(optionName(option));
  }

  public void registerMany(@NotNull Option option, String @NotNull [] values) {
    for (String value : values) {
      register(option, value);
    }
  }

  @NotNull
  public List<String> getArguments() {
    return Collections.unmodifiableList(myArguments);
  }

  public String @NotNull [] toArray() {
    return myArguments.toArray(new String[0]);
  }

  @NotNull
  static String optionName(@NotNull Option option) {
    return option.getLongOpt() != null ? "--" + option.getLongOpt() : "-" + option.getOpt();
  }

  @Override
  public String toString() {
    return String.join(" ", myArguments);
  }

  public static class SingleValuePrinter extends CliParserBase.SingleValueHandler<NormalizedCommandLine> {
    public SingleValuePrinter(Option option) {
      super(option);
    }

    @Override
    protected void handleEachValue(String value) {
      getCmd().register(getOption(), value);
    }
  }

  public static class StringListPrinter extends CliParserBase.StringListHandler<NormalizedCommandLine> {
    public StringListPrinter(Option option) {
      super(option, (cmd, values) -> cmd.registerMany(option, values));
    }
  }

  /**
   * A true flag is written bare, a false one as "--flag=false".
   */
  public static class BooleanValuePrinter extends CliParserBase.BooleanOptionHandler<NormalizedCommandLine> {
    public BooleanValuePrinter(Option option) {
      super(option);
    }

    @Override
    protected void handleBooleanValue(boolean value) {
      if (value) {
        getCmd().registerFlag(getOption());
      }
      else {
        getCmd().myArguments.add(optionName(getOption()) + "=false");
      }
    }
  }

  /**
   * Sizes are written in bytes.
   */
  public static class MemoryOptionPrinter extends CliParserBase.MemoryOptionHandler<NormalizedCommandLine> {
    public MemoryOptionPrinter(Option option) {
      super(option, (cmd, bytes) -> cmd.register(option, String.valueOf(bytes)));
    }
  }

  /**
   * KEY=VALUE pairs, sorted by key; a later value for a key replaces an earlier one.
   */
  public static class LabelListPrinter extends CliParserBase.LabelListHandler<NormalizedCommandLine> {
    public LabelListPrinter(Option option) {
      super(option);
    }

    @Override
    protected void handleLabelsMap(Map<String, String> parsedMap) {
      for (Map.Entry<String, String> entry : new TreeMap<>(parsedMap).entrySet()) {
        getCmd().register(getOption(), entry.getKey() + "=" + entry.getValue());
      }
    }
  }
}
