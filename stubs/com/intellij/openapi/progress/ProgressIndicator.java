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

  /** Saves the text, fraction and indeterminate flag, to be restored by popState. */
  default void pushState() {
  }

  default void popState() {
  }

  default boolean isRunning() {
    return !isCanceled();
  }
}
