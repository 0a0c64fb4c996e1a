// Stand-in for the host platform's TargetProgressIndicatorAdapter: a target progress indicator over a plain progress indicator.
package com.intellij.execution.target;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

/**
 * Text and cancellation go to the wrapped indicator; stop only sets a local flag.
 */
public class TargetProgressIndicatorAdapter implements TargetProgressIndicator {
  private final ProgressIndicator myIndicator;
  private volatile boolean myStopped;

  public TargetProgressIndicatorAdapter(@NotNull ProgressIndicator indicator) {
    myIndicator = indicator;
  }

  @Override
  public void addText(@NotNull String text, @NotNull Key<?> outputType) {
    myIndicator.setText(text.trim());
  }

  @Override
  public boolean isCanceled() {
    return myIndicator.isCanceled();
  }

  @Override
  public void stop() {
    myStopped = true;
  }

  @Override
  public boolean isStopped() {
    return myStopped;
  }
}
