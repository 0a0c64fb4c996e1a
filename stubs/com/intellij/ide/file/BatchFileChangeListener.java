// Stand-in for the host platform's BatchFileChangeListener: told when many files are about to change at once (a VCS update) and when that is over.
package com.intellij.ide.file;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BatchFileChangeListener {
  Topic<BatchFileChangeListener> TOPIC = new Topic<>(BatchFileChangeListener.class);

  default void batchChangeStarted(@NotNull Project project, @Nullable String activityName) {
  }

  default void batchChangeCompleted(@NotNull Project project) {
  }
}
