// Stand-in for the host platform's IntentionAction: an action offered on Alt+Enter.
package com.intellij.codeInsight.intention;

import org.jetbrains.annotations.NotNull;

public interface IntentionAction {
  @NotNull String getText();
}
