// Stand-in for the Services view's ServiceEventListener: told when services of a contributor are added, removed or changed.
package com.intellij.execution.services;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Events carry a type, an optional target and the contributor class; only a reset event is made
 * without a target.
 */
public interface ServiceEventListener {
  Topic<ServiceEventListener> TOPIC = Topic.create("services topic", ServiceEventListener.class);

  void handle(@NotNull ServiceEvent event);

  enum EventType {
    RESET, SERVICE_ADDED, SERVICE_REMOVED, SERVICE_CHANGED, SERVICE_STRUCTURE_CHANGED, SERVICE_GROUP_CHANGED, GROUP_CHANGED
  }

  final class ServiceEvent {
    public final @NotNull EventType type;
    public final @Nullable Object target;
    public final @NotNull Class<?> contributorClass;

    private ServiceEvent(@NotNull EventType type, @Nullable Object target, @NotNull Class<?> contributorClass) {
      this.type = type;
      this.target = target;
      this.contributorClass = contributorClass;
    }

    public static @NotNull ServiceEvent createEvent(@NotNull EventType type, @NotNull Object target, @NotNull Class<?> contributorClass) {
      return new ServiceEvent(type, target, contributorClass);
    }

    public static @NotNull ServiceEvent createResetEvent(@NotNull Class<?> contributorClass) {
      return new ServiceEvent(EventType.RESET, null, contributorClass);
    }
  }
}
