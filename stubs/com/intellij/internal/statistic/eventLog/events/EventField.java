// Stand-in for the host platform's EventField: one named field of a usage event and how its value is written.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import org.jetbrains.annotations.NotNull;

import java.util.function.Function;

public class EventField<T> {
  private final String myName;
  private final Function<T, Object> myConverter;

  public EventField(@NotNull String name, @NotNull Function<T, Object> converter) {
    myName = name;
    myConverter = converter;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull EventPair<T> with(T value) {
    return new EventPair<>(this, value);
  }

  public void addData(@NotNull FeatureUsageData data, T value) {
    data.addData(myName, myConverter.apply(value));
  }
}
