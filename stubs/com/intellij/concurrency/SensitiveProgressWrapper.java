// Stand-in for the host platform's SensitiveProgressWrapper: a progress wrapper that can be cancelled on its own.
package com.intellij.concurrency;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressWrapper;
import org.jetbrains.annotations.Nullable;

public class SensitiveProgressWrapper extends ProgressWrapper {
  public SensitiveProgressWrapper(@Nullable ProgressIndicator indicator) {
    super(indicator);
  }
}
