// Stand-in for the host platform's ProjectIndexingActivityHistoryListener: hears when a project's dumb indexing starts and ends.
package com.intellij.util.indexing.diagnostic;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface ProjectIndexingActivityHistoryListener {
  Topic<ProjectIndexingActivityHistoryListener> TOPIC = new Topic<>(ProjectIndexingActivityHistoryListener.class);

  default void onStartedDumbIndexing(@NotNull ProjectDumbIndexingHistory history) {
  }

  default void onFinishedDumbIndexing(@NotNull ProjectDumbIndexingHistory history) {
  }
}
