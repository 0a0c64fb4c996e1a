// Stand-in for the host platform's EventLogGroup: a group of usage events; logged events are kept in memory, since no statistics are sent anywhere.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventLogGroup {
  private final String myId;
  private final int myVersion;
  private final List<MetricEvent> myLoggedEvents = new CopyOnWriteArrayList<>();

  public EventLogGroup(@NotNull String id, int version) {
    myId = id;
    myVersion = version;
  }

  public @NotNull String getId() {
    return myId;
  }

  public int getVersion() {
    return myVersion;
  }

  public @NotNull com.intellij.internal.statistic.eventLog.events.EventId registerEvent(@NotNull String eventId) {
    return new com.intellij.internal.statistic.eventLog.events.EventId(this, eventId);
  }

  public @NotNull com.intellij.internal.statistic.eventLog.events.VarargEventId registerVarargEvent(
    @NotNull String eventId, @NotNull EventField<?> @NotNull ... fields) {
    return new com.intellij.internal.statistic.eventLog.events.VarargEventId(this, eventId, fields);
  }

  public <T> @NotNull EventId1<T> registerEvent(@NotNull String eventId, @NotNull EventField<T> field) {
    return new EventId1<>(this, eventId, field);
  }

  public <T1, T2> @NotNull EventId2<T1, T2> registerEvent(@NotNull String eventId, @NotNull EventField<T1> field1, @NotNull EventField<T2> field2) {
    return new EventId2<>(this, eventId, field1, field2);
  }

  public <T1, T2, T3> @NotNull com.intellij.internal.statistic.eventLog.events.EventId3<T1, T2, T3> registerEvent(
    @NotNull String eventId, @NotNull EventField<T1> field1, @NotNull EventField<T2> field2, @NotNull EventField<T3> field3) {
    return new com.intellij.internal.statistic.eventLog.events.EventId3<>(this, eventId, field1, field2, field3);
  }

  public void log(@NotNull MetricEvent event) {
    myLoggedEvents.add(event);
  }

  public @NotNull List<MetricEvent> getLoggedEvents() {
    return myLoggedEvents;
  }
}
