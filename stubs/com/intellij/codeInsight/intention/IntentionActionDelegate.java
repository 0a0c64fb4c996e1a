// Stand-in for the host platform's IntentionActionDelegate: an intention that wraps another one.
package com.intellij.codeInsight.intention;

import org.jetbrains.annotations.NotNull;

public interface IntentionActionDelegate {
  @NotNull IntentionAction getDelegate();

  static @NotNull IntentionAction unwrap(@NotNull IntentionAction action) {
    IntentionAction result = action;
    while (result instanceof IntentionActionDelegate delegate) {
      result = delegate.getDelegate();
    }
    return result;
  }
}
