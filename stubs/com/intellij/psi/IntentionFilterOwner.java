// Stand-in for the host platform's IntentionFilterOwner: a code fragment that decides which intentions are offered in it.
package com.intellij.psi;

import com.intellij.codeInsight.intention.IntentionAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IntentionFilterOwner {
  void setIntentionActionsFilter(@NotNull IntentionActionsFilter filter);

  @Nullable IntentionActionsFilter getIntentionActionsFilter();

  interface IntentionActionsFilter {
    boolean isAvailable(@NotNull IntentionAction intentionAction);
  }
}
