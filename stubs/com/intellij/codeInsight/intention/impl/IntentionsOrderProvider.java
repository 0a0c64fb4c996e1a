// Stand-in for the host platform's IntentionsOrderProvider: orders the Alt+Enter list.
package com.intellij.codeInsight.intention.impl;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface IntentionsOrderProvider {
  @NotNull List<IntentionActionWithTextCaching> getSortedIntentions(@NotNull CachedIntentions context,
                                                                    @NotNull List<? extends IntentionActionWithTextCaching> intentions);
}
