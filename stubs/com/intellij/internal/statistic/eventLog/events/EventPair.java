// Stand-in for the host platform's EventPair: one field of a usage event with its value.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import org.jetbrains.annotations.NotNull;

public final class EventPair<T> {
  private final EventField<T> myField;
  private final T myData;

  public EventPair(@NotNull EventField<T> field, T data) {
    myField = field;
    myData = data;
  }

  public @NotNull EventField<T> getField() {
    return myField;
  }

  public T getData() {
    return myData;
  }

  public void addData(@NotNull FeatureUsageData data) {
    myField.addData(data, myData);
  }
}
