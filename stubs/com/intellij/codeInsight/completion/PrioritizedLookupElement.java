// Stand-in for the host platform's PrioritizedLookupElement: a completion item with a priority that orders it in the list.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import org.jetbrains.annotations.NotNull;

public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElementDecorator<T> {
  private final double myPriority;

  private PrioritizedLookupElement(@NotNull T delegate, double priority) {
    super(delegate);
    myPriority = priority;
  }

  public double getPriority() {
    return myPriority;
  }

  public static @NotNull LookupElement withPriority(@NotNull LookupElement element, double priority) {
    return new PrioritizedLookupElement<>(element, priority);
  }
}
