// Stand-in for the host platform's Notifications: the topic notifications are published on; Bus.notify prints each
// notification to stderr and keeps it (Bus.getShown()) for tests to read.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface Notifications {
  Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class);

  void notify(@NotNull Notification notification);

  final class Bus {
    private static final List<Notification> ourShown = Collections.synchronizedList(new ArrayList<>());

    private Bus() {
    }

    public static void notify(@NotNull Notification notification) {
      notify(notification, null);
    }

    public static void notify(@NotNull Notification notification, @Nullable Project project) {
      ourShown.add(notification);
      System.err.println("notification: " + notification);
      if (project != null && !project.isDisposed()) project.getMessageBus().syncPublisher(TOPIC).notify(notification);
      else ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).notify(notification);
    }

    /** The notifications shown so far, oldest first. */
    public static @NotNull List<Notification> getShown() {
      synchronized (ourShown) {
        return new ArrayList<>(ourShown);
      }
    }

    public static void clearShown() {
      ourShown.clear();
    }
  }
}
