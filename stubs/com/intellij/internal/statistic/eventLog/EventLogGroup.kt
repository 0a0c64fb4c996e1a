// Stand-in for the host platform's EventLogGroup: a group of usage events; logged events are kept in memory, since no statistics are sent anywhere.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import java.util.concurrent.CopyOnWriteArrayList

class EventLogGroup @JvmOverloads constructor(val id: String, val version: Int, val recorder: String = "FUS") {
  val loggedEvents: MutableList<MetricEvent> = CopyOnWriteArrayList()

  fun registerEvent(eventId: String): EventId = EventId(this, eventId)

  fun <T> registerEvent(eventId: String, field: EventField<in T>): EventId1<T> = EventId1(this, eventId, field)

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<in T1>, field2: EventField<in T2>): EventId2<T1, T2> =
    EventId2(this, eventId, field1, field2)

  fun <T1, T2, T3> registerEvent(eventId: String, field1: EventField<in T1>, field2: EventField<in T2>, field3: EventField<in T3>): EventId3<T1, T2, T3> =
    EventId3(this, eventId, field1, field2, field3)

  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(this, eventId, *fields)

  /**
   * Registers the started and finished events of an activity, named "<activityName>.started" and "<activityName>.finished".
   */
  @JvmOverloads
  fun registerIdeActivity(activityName: String?,
                          startedEventFields: Array<EventField<*>> = emptyArray(),
                          finishedEventFields: Array<EventField<*>> = emptyArray(),
                          parentActivity: IdeActivityDefinition? = null): IdeActivityDefinition =
    IdeActivityDefinition(this, parentActivity, activityName, startedEventFields, finishedEventFields)

  /**
   * Events only go into loggedEvents here, while the platform's group keeps no such list and
   * events go to its statistics logger.
   */
  fun log(event: MetricEvent) {
    loggedEvents.add(event)
  }
}
