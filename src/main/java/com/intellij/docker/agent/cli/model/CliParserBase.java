/*
 * Turns an argument array into settings on a command object of type CMD by pairing each Apache
 * Commons CLI Option with a handler that writes parsed values through a setter. doParse gets the
 * handler list from the subclass and registers every handler's option. It parses the arguments
 * with PosixParser, then lets each handler read its own option from the shared CommandLine and
 * apply values to the same result object. Any positional arguments left over cause a
 * ParseException. Handlers come in boolean, per-value and whole-list kinds, with number,
 * memory-size and key=value label parsing built on them. A value that cannot be parsed raises
 * IllegalOptionException, and a handler only knows its command after handle has been called.
 */
package com.intellij.docker.agent.cli.model;

import com.intellij.docker.agent.util.DockerUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.jetbrains.annotations.NonNls;

public abstract class CliParserBase<CMD> {

  protected abstract List<OptionHandler<CMD>> createAllHandlers();

  protected final void doParse(CMD result, String[] arguments)
    throws ParseException {
    // createAllHandlers is called once per parse, and that one list both builds the Options and
    // applies the results, so each option is read back by the handler that declared it.
    List<OptionHandler<CMD>> handlers = createAllHandlers();
    Options options = new Options();
    for (OptionHandler<CMD> handler : handlers) {
      options.addOption(handler.getOption());
    }
    CommandLineParser parser = new PosixParser();
    CommandLine commandLine =
      parser.parse(options, arguments);
    // Handlers run in list order, and each one only acts if its own option appears in the parsed
    // line.
    for (OptionHandler<CMD> handler : handlers) {
      handler.handle(commandLine, result);
    }
    // Arguments not consumed by any option stay in the arg list; for example ["-m", "1g", "ctx"]
    // leaves ["ctx"] and fails with "Unrecognized argument: ctx".
    switch (commandLine.getArgList().size()) {
      case 0:
        return;
      case 1:
        throw new ParseException("Unrecognized argument: " + commandLine.getArgList().get(0));
      default:
        throw new ParseException("Unrecognized arguments: " + commandLine.getArgList());
    }
  }

  public static abstract class OptionHandler<CMD> {
    private final Option myOption;
    /**
     * Set on each handle call and read through getCmd by subclasses, so one handler instance fills
     * one command at a time.
     */
    private CMD myCmd;

    public OptionHandler(Option option) {
      myOption = option;
    }

    public Option getOption() {
      return myOption;
    }

    public void handle(CommandLine commandLine, CMD cmd) {
      myCmd = cmd;
      // Options built with no short name, such as those from builder13(), are looked up by their
      // long name instead.
      String opt = myOption.getOpt() == null ? myOption.getLongOpt() : myOption.getOpt();
      if (commandLine.hasOption(opt)) {
        String[] values = commandLine.getOptionValues(opt);
        // An option allowed to appear without an argument yields null or no values;
        // handleOptionalValue then receives null and handleValueList is skipped.
        boolean noValues = values == null || values.length == 0;
        // handleOptionalValue sees only the first value, while handleValueList later gets every
        // value, so subclasses implement one hook and leave the other empty.
        handleOptionalValue(noValues ? null : values[0]);
        if (!noValues) {
          handleValueList(values);
        }
      }
    }

    protected abstract void handleValueList(String[] values);

    protected CMD getCmd() {
      return myCmd;
    }

    protected abstract void handleOptionalValue(String value);
  }

  /**
   * Applies every occurrence separately and in order; "-m 1g -m 2g" calls handleEachValue for "1g"
   * and then for "2g".
   */
  public static abstract class SingleValueHandler<CMD> extends OptionHandler<CMD> {
    public SingleValueHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleOptionalValue(String value) {
    }

    @Override
    protected final void handleValueList(String[] values) {
      for (String next : values) {
        handleEachValue(next);
      }
    }

    protected abstract void handleEachValue(String value);
  }


  /**
   * List handlers ignore the first-value hook and take the whole value array in a single
   * handleValueList call.
   */
  public static abstract class ListHandler<CMD> extends OptionHandler<CMD> {
    public ListHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleOptionalValue(String value) {
    }
  }

  /**
   * Uses only the first value; a present option with no value counts as true, and an absent option
   * never reaches the setter.
   */
  public static abstract class BooleanOptionHandler<CMD> extends OptionHandler<CMD> {
    public BooleanOptionHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleValueList(String[] values) {
    }

    @Override
    protected void handleOptionalValue(String value) {
      // "--pull" gives null and so true, "--pull=false" gives false, and any text other than
      // "true" in any case, such as "yes", gives false.
      boolean boolValue = value == null || Boolean.parseBoolean(value);
      handleBooleanValue(boolValue);
    }

    protected abstract void handleBooleanValue(boolean value);
  }

  public static class BooleanOptionHandlerImpl<CMD> extends BooleanOptionHandler<CMD> {
    private final BiConsumer<? super CMD, ? super Boolean> mySetter;

    public BooleanOptionHandlerImpl(Option option, BiConsumer<? super CMD, ? super Boolean> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleBooleanValue(boolean value) {
      mySetter.accept(getCmd(), value);
    }
  }


  public static class EachValueHandler<CMD> extends SingleValueHandler<CMD> {
    private final BiConsumer<? super CMD, ? super String> mySetter;

    public EachValueHandler(Option option, BiConsumer<? super CMD, ? super String> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleEachValue(String value) {
      mySetter.accept(getCmd(), value);
    }
  }

  public static class StringListHandler<CMD> extends ListHandler<CMD> {
    private final BiConsumer<? super CMD, String[]> mySetter;

    public StringListHandler(Option option, BiConsumer<? super CMD, String[]> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleValueList(String[] values) {
      mySetter.accept(getCmd(), values);
    }
  }


  /**
   * Parses each value with parseNumber and turns a NumberFormatException into
   * IllegalOptionException naming the option before the setter is called.
   */
  public static abstract class NumberOptionHandler<CMD, NUM> extends SingleValueHandler<CMD> {
    private final BiConsumer<? super CMD, ? super NUM> mySetter;

    public NumberOptionHandler(Option option, BiConsumer<? super CMD, ? super NUM> setter) {
      super(option);
      mySetter = setter;
    }

    protected abstract NUM parseNumber(String value) throws NumberFormatException;

    @Override
    protected final void handleEachValue(String value) {
      NUM merory;
      try {
        merory = parseNumber(value);
      }
      catch (NumberFormatException e) {
        throw new IllegalOptionException(getOption(), value);
      }
      mySetter.accept(getCmd(), merory);
    }
  }

  public static class IntegerOptionHandler<CMD> extends NumberOptionHandler<CMD, Integer> {

    public IntegerOptionHandler(Option option, BiConsumer<? super CMD, ? super Integer> setter) {
      super(option, setter);
    }

    @Override
    protected Integer parseNumber(String value) throws NumberFormatException {
      return Integer.parseInt(value);
    }
  }

  public static class LongOptionHandler<CMD> extends NumberOptionHandler<CMD, Long> {

    public LongOptionHandler(Option option, BiConsumer<? super CMD, ? super Long> setter) {
      super(option, setter);
    }

    @Override
    protected Long parseNumber(String value) throws NumberFormatException {
      return Long.parseLong(value);
    }
  }

  /**
   * Parses each value with Double.parseDouble, reporting bad input as IllegalOptionException, and
   * passes the boxed result to the setter.
   */
  public static class DoubleOptionHandler<CMD> extends SingleValueHandler<CMD> {
    private final BiConsumer<? super CMD, ? super Double> mySetter;

    public DoubleOptionHandler(Option option, BiConsumer<? super CMD, ? super Double> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleEachValue(String value) {
      double doubleValue;
      try {
        doubleValue = Double.parseDouble(value);
      }
      catch (NumberFormatException e) {
        throw new IllegalOptionException(getOption(), value);
      }
      mySetter.accept(getCmd(), doubleValue);
    }
  }


  /**
   * Converts all values at once through DockerUtil.mapArray with the mapper and value class, then
   * hands the resulting typed array to the setter.
   */
  public static class MappedListHandler<CMD, VAL> extends ListHandler<CMD> {
    private final BiConsumer<? super CMD, VAL[]> mySetter;
    private final Function<? super String, ? extends VAL> myMapper;
    private final Class<? extends VAL> myValueClass;

    public MappedListHandler(Option option,
                             Class<? extends VAL> valueClass,
                             Function<? super String, ? extends VAL> mapper,
                             BiConsumer<? super CMD, VAL[]> setter) {
      super(option);
      mySetter = setter;
      myMapper = mapper;
      myValueClass = valueClass;
    }

    @Override
    protected void handleValueList(String[] values) {
      VAL[] mappedValues = DockerUtil.mapArray(values, myValueClass, myMapper);
      mySetter.accept(getCmd(), mappedValues);
    }
  }

  /**
   * Converts a size with an optional unit suffix into a byte count using powers of 1024, calling
   * the setter once per occurrence.
   */
  public static class MemoryOptionHandler<CMD> extends SingleValueHandler<CMD> {
    private static final Map<String, Long> MEMORY_UNIT_2_RATIO = new HashMap<>();
    /**
     * Maps two-letter suffixes to the one-letter keys of MEMORY_UNIT_2_RATIO so both spellings
     * share a ratio.
     */
    private static final Map<String, String> LONG_UNTI_2_UNIT;

    static {
      MEMORY_UNIT_2_RATIO.put("b", 1L); //NON-NLS
      MEMORY_UNIT_2_RATIO.put("k", 1024L); //NON-NLS
      MEMORY_UNIT_2_RATIO.put("m", 1024 * 1024L); //NON-NLS
      MEMORY_UNIT_2_RATIO.put("g", 1024 * 1024 * 1024L); //NON-NLS

      LONG_UNTI_2_UNIT = new HashMap<>();
      LONG_UNTI_2_UNIT.put("kb", "k"); //NON-NLS
      LONG_UNTI_2_UNIT.put("mb", "m"); //NON-NLS
      LONG_UNTI_2_UNIT.put("gb", "g"); //NON-NLS
    }

    private final BiConsumer<? super CMD, ? super Long> mySetter;

    public MemoryOptionHandler(Option option, BiConsumer<? super CMD, ? super Long> memorySetter) {
      super(option);
      mySetter = memorySetter;
    }

    @Override
    protected void handleEachValue(String value) {
      mySetter.accept(getCmd(), parseMemory(value));
    }

    protected long parseMemory(String value) {
      // An empty value is rejected before any suffix handling.
      if (value.isEmpty()) {
        throw new IllegalOptionException(getOption(), value);
      }
      // Lowercasing with a fixed locale makes suffixes case-insensitive, so "2GB" is handled as
      // "2gb".
      value = value.toLowerCase(Locale.ENGLISH);
      Long ratio = null;
      // Two-letter suffixes are checked first so "512mb" strips "mb" rather than matching "b"; it
      // leaves "512" with ratio 1048576, giving 536870912.
      for (Map.Entry<String, String> nextEntry : LONG_UNTI_2_UNIT.entrySet()) {
        String longUnit = nextEntry.getKey();
        if (value.endsWith(longUnit)) {
          String shortUnit = nextEntry.getValue();
          ratio = MEMORY_UNIT_2_RATIO.get(shortUnit);
          value = value.substring(0, value.length() - longUnit.length());
        }
      }
      // Single-letter units are tried only when no two-letter unit matched; "1k" gives 1024,
      // "100b" gives 100, and a bare "100" keeps a null ratio and means 100 bytes.
      if (ratio == null) {
        for (Map.Entry<String, Long> nextEntry : MEMORY_UNIT_2_RATIO.entrySet()) {
          String shortUnit = nextEntry.getKey();
          if (value.endsWith(shortUnit)) {
            ratio = nextEntry.getValue();
            value = value.substring(0, value.length() - shortUnit.length());
          }
        }
      }
      try {
        return ratio == null ? Long.parseLong(value) : Long.parseLong(value) * ratio;
      }
      catch (NumberFormatException e) {
        // The reported value has its suffix already removed, so "xg" is reported as "x".
        throw new IllegalOptionException(getOption(), value);
      }
    }
  }

  /**
   * Splits each entry at its first '=' into a map: "a=b=c" gives a -> "b=c", "a" alone gives a ->
   * "", and a leading '=' as in "=x" is rejected; for a repeated key the later entry wins.
   */
  public static abstract class LabelListHandler<CMD> extends ListHandler<CMD> {
    public LabelListHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleValueList(String[] values) {
      String SEPARATOR = "="; //NON-NLS
      Map<String, String> resultLabels = new HashMap<>();
      for (String next : values) {
        int splitIdx = next.indexOf(SEPARATOR);
        if (splitIdx == 0) {
          throw new IllegalOptionException(getOption(), next);
        }
        String label, value;
        if (splitIdx < 0) {
          label = next;
          value = "";
        }
        else {
          label = next.substring(0, splitIdx);
          value = next.substring(splitIdx + SEPARATOR.length());
        }
        resultLabels.put(label, value);
      }
      handleLabelsMap(resultLabels);
    }

    protected abstract void handleLabelsMap(Map<String, String> labels);
  }

  /**
   * Builds a new map from the labels the command already has, then lays the parsed labels over
   * them and stores the result through the setter.
   */
  protected static class LabelListHandlerImpl<CMD> extends LabelListHandler<CMD> {
    private final Function<? super CMD, ? extends Map<String, String>> myGetter;
    private final BiConsumer<? super CMD, ? super Map<String, String>> mySetter;

    public LabelListHandlerImpl(Option option,
                                Function<? super CMD, ? extends Map<String, String>> getter,
                                BiConsumer<? super CMD, ? super Map<String, String>> setter) {
      super(option);
      myGetter = getter;
      mySetter = setter;
    }

    @Override
    protected void handleLabelsMap(Map<String, String> parsedMap) {
      Map<String, String> resultMap = new HashMap<>();
      // A null map from the getter counts as no existing labels.
      Optional.ofNullable(myGetter.apply(getCmd()))
        .ifPresent(resultMap::putAll);
      resultMap.putAll(parsedMap);
      mySetter.accept(getCmd(), resultMap);
    }
  }

  /**
   * Unchecked, so handlers can throw it from inside setter paths without declaring it; doParse
   * does not catch it, so it reaches the caller.
   */
  public static class IllegalOptionException extends IllegalArgumentException {
    private Option myOption;

    public IllegalOptionException(String message) {
      super(message);
    }

    public IllegalOptionException(Option option, String value) {
      // Doubled apostrophes are MessageFormat's escape for a literal quote, so the message reads
      // like: Error parsing value: 'x' for option 'm'.
      this(MessageFormat.format("Error parsing value: ''{0}'' for option ''{1}''", value, getDisplayName(option)));
      myOption = option;
    }

    public IllegalOptionException(Option option, String value, Throwable cause) {
      // The pattern uses only arguments {1} and {2}, so this message shows the option name and the
      // cause's message but not the value.
      this(MessageFormat.format("Error parsing value for option ''{1}'': {2}", value, getDisplayName(option), cause.getMessage()));
      myOption = option;
    }


    public Option getOption() {
      return myOption;
    }

    /**
     * Prefers the short name and falls back to the long name for options that have none.
     */
    private static String getDisplayName(Option option) {
      return Optional.ofNullable(option.getOpt())
        .orElseGet(option::getLongOpt);
    }
  }

  /**
   * A null opt gives an option known only by the long name set later on the builder.
   */
  public static Option.Builder builder13(@NonNls String opt) {
    return Option.builder(opt);
  }

  public static Option.Builder builder13() {
    return builder13(null);
  }
}
