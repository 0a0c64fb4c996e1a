// Stand-in for the host platform's ProgressWrapper: a progress indicator of its own over another one, cancelled when that one is.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.Nullable;

public class ProgressWrapper extends EmptyProgressIndicator {
  private final @Nullable ProgressIndicator myOriginal;

  protected ProgressWrapper(@Nullable ProgressIndicator original) {
    myOriginal = original;
  }

  /** Cancelling the wrapper leaves the original running. */
  @Override
  public boolean isCanceled() {
    return super.isCanceled() || myOriginal != null && myOriginal.isCanceled();
  }

  @Override
  public void checkCanceled() {
    if (isCanceled()) throw new ProcessCanceledException();
  }
}
