// Stand-in for the host platform's RefactoringEventListener: the message-bus topic on which refactorings announce their start and end.
package com.intellij.refactoring.listeners;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefactoringEventListener {
  Topic<RefactoringEventListener> REFACTORING_EVENT_TOPIC = new Topic<>("REFACTORING_EVENT_TOPIC", RefactoringEventListener.class);

  void refactoringStarted(@NotNull String refactoringId, @Nullable RefactoringEventData beforeData);

  void refactoringDone(@NotNull String refactoringId, @Nullable RefactoringEventData afterData);

  default void undoRefactoring(@NotNull String refactoringId) {
  }
}
