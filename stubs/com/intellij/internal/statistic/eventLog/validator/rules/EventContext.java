// Stand-in for the host platform's EventContext: the event a value under validation belongs to.
package com.intellij.internal.statistic.eventLog.validator.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class EventContext {
  private final String myEventId;
  private final Map<String, Object> myEventData;

  private EventContext(@NotNull String eventId, @NotNull Map<String, Object> eventData) {
    myEventId = eventId;
    myEventData = eventData;
  }

  public static @NotNull EventContext create(@NotNull String eventId, @NotNull Map<String, Object> eventData) {
    return new EventContext(eventId, eventData);
  }

  public @NotNull String getEventId() {
    return myEventId;
  }

  public @NotNull Map<String, Object> getEventData() {
    return myEventData;
  }
}
