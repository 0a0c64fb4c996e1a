// Stand-in for the host platform's IntentionActionWithOptions: an intention action that has option sub-actions.
package com.intellij.codeInsight.intention;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface IntentionActionWithOptions extends IntentionAction {
  @NotNull List<IntentionAction> getOptions();
}
