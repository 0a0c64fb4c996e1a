// Stand-in for the host platform's EventFields: the kinds of usage event fields.
package com.intellij.internal.statistic.eventLog.events;

import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class EventFields {
  public static final EventField<Boolean> Enabled = new EventField<>("enabled", value -> value);

  /**
   * A version keeps its major.minor part; a value that is no version is written as null.
   */
  public static final EventField<String> Version = new EventField<>("version", value -> {
    if (value == null) return null;
    java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^(\\d+)\\.(\\d+)").matcher(value);
    return matcher.find() ? matcher.group(1) + "." + matcher.group(2) : null;
  });

  public static final EventField<com.intellij.lang.Language> Language =
    new EventField<>("lang", value -> value == null ? null : value.getID());

  public static final EventField<com.intellij.internal.statistic.utils.PluginInfo> PluginInfo =
    new EventField<>("plugin", value -> value == null ? null : value.getId());

  private EventFields() {
  }

  public static @NotNull StringEventField StringValidatedByCustomRule(
    @NotNull String name, @NotNull Class<? extends com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule> rule) {
    return new StringEventField(name, rule);
  }

  public static <T extends Enum<T>> @NotNull EventField<T> Enum(@NotNull String name) {
    return new EventField<>(name, value -> value == null ? null : value.toString());
  }

  public static @NotNull EventField<Boolean> Boolean(@NotNull String name) {
    return new EventField<>(name, value -> value);
  }

  public static @NotNull EventField<Integer> Int(@NotNull String name) {
    return new EventField<>(name, value -> value);
  }

  /**
   * A count written rounded up to a power of two, so that exact sizes are not reported.
   */
  public static @NotNull EventField<Integer> RoundedInt(@NotNull String name) {
    return new EventField<>(name, value -> {
      if (value == null) return null;
      if (value <= 0) return 0;
      int power = Integer.highestOneBit(value);
      return power == value ? value : power << 1;
    });
  }

  public static @NotNull EventField<Class<?>> Class(@NotNull String name) {
    return new EventField<>(name, value -> value == null ? null : value.getName());
  }

  public static <T extends Enum<T>> @NotNull EventField<T> Enum(@NotNull String name, @NotNull Function1<T, String> transform) {
    return new EventField<>(name, value -> value == null ? null : transform.invoke(value));
  }

  /**
   * A value outside allowedValues is written as "third.party".
   */
  public static @NotNull EventField<String> String(@NotNull String name, @NotNull List<String> allowedValues) {
    return new EventField<>(name, value -> value != null && allowedValues.contains(value) ? value : "third.party");
  }
}
