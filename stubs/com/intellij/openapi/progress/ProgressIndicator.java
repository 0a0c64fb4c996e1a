// Stand-in for the host platform's ProgressIndicator: the progress and cancellation state of a running task.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void cancel();

  boolean isCanceled();

  void checkCanceled();

  boolean isIndeterminate();

  void setIndeterminate(boolean indeterminate);

  void setText(String text);

  String getText();

  /** The second line of text (details under the main text). */
  void setText2(String text);

  String getText2();

  void setFraction(double fraction);

  double getFraction();

  /** The modality state the task runs in: the stand-in runs every task non-modally. */
  default com.intellij.openapi.application.@org.jetbrains.annotations.NotNull ModalityState getModalityState() {
    return com.intellij.openapi.application.ModalityState.NON_MODAL;
  }

  /** Saves the text, fraction and indeterminate flag, to be restored by popState. */
  default void pushState() {
  }

  default void popState() {
  }

  default boolean isRunning() {
    return !isCanceled();
  }
}
