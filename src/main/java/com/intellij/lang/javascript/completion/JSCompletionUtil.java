package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.openapi.util.registry.Registry;
import org.jetbrains.annotations.NotNull;

public final class JSCompletionUtil {
  private JSCompletionUtil() {
  }

  /**
   * The priority of a completion item: that of the first prioritized wrapper around it, or the lowest priority for a plain item.
   */
  public static double getLookupElementPriority(@NotNull LookupElement element) {
    LookupElement current = element;
    while (current instanceof LookupElementDecorator<?> decorator) {
      if (current instanceof PrioritizedLookupElement<?> prioritized) return prioritized.getPriority();
      current = decorator.getDelegate();
    }
    return JSLookupPriority.LOWEST_PRIORITY.getPriorityValue();
  }

  /**
   * The item ranked with the given priority and its proximity; a prioritized wrapper it already has is replaced.
   */
  public static @NotNull LookupElement withJSLookupPriority(@NotNull LookupElement element, @NotNull JSLookupPriority priority) {
    LookupElement base = element instanceof PrioritizedLookupElement<?> prioritized ? prioritized.getDelegate() : element;
    return PrioritizedLookupElement.withExplicitProximity(PrioritizedLookupElement.withPriority(base, priority.getPriorityValue()),
                                                          priority.getProximityValue());
  }

  /** How many items one completion shows at most. */
  public static int getCompletionLimit() {
    return Registry.intValue("ide.completion.variant.limit");
  }

  /** Called when more items were found than the limit: the list is recomputed as the prefix grows. */
  public static void handleOverflow(@NotNull CompletionResultSet result) {
    result.restartCompletionOnAnyPrefixChange();
  }
}
