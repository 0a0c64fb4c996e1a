// Stand-in for the host platform's DefaultIntentionsOrderProvider: orders the Alt+Enter list by text.
package com.intellij.codeInsight.intention.impl;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DefaultIntentionsOrderProvider implements IntentionsOrderProvider {
  @Override
  public @NotNull List<IntentionActionWithTextCaching> getSortedIntentions(@NotNull CachedIntentions context,
                                                                           @NotNull List<? extends IntentionActionWithTextCaching> intentions) {
    List<IntentionActionWithTextCaching> result = new ArrayList<>(intentions);
    // Sorts only by text; the platform first ranks by group and priority.
    result.sort(Comparator.comparing(IntentionActionWithTextCaching::getText));
    return result;
  }
}
