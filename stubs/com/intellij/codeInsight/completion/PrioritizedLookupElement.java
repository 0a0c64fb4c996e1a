// Stand-in for the host platform's PrioritizedLookupElement: a completion item with a priority that orders it in the list.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import org.jetbrains.annotations.NotNull;

public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElementDecorator<T> {
  private final double myPriority;
  private final int myGrouping;
  private final int myExplicitProximity;

  private PrioritizedLookupElement(@NotNull T delegate, double priority) {
    this(delegate, priority, 0, 0);
  }

  private PrioritizedLookupElement(@NotNull T delegate, double priority, int grouping, int explicitProximity) {
    super(delegate);
    myPriority = priority;
    myGrouping = grouping;
    myExplicitProximity = explicitProximity;
  }

  public double getPriority() {
    return myPriority;
  }

  public int getGrouping() {
    return myGrouping;
  }

  public int getExplicitProximity() {
    return myExplicitProximity;
  }

  public static @NotNull LookupElement withPriority(@NotNull LookupElement element, double priority) {
    return new PrioritizedLookupElement<>(element, priority);
  }

  /** The element with the given grouping, keeping the priority and proximity it has. */
  public static @NotNull LookupElement withGrouping(@NotNull LookupElement element, int grouping) {
    if (element instanceof PrioritizedLookupElement<?> prioritized) {
      return new PrioritizedLookupElement<>(prioritized.getDelegate(), prioritized.myPriority, grouping, prioritized.myExplicitProximity);
    }
    return new PrioritizedLookupElement<>(element, 0, grouping, 0);
  }

  /** The element with the given proximity, keeping the priority and grouping it has. */
  public static @NotNull LookupElement withExplicitProximity(@NotNull LookupElement element, int explicitProximity) {
    if (element instanceof PrioritizedLookupElement<?> prioritized) {
      return new PrioritizedLookupElement<>(prioritized.getDelegate(), prioritized.myPriority, prioritized.myGrouping, explicitProximity);
    }
    return new PrioritizedLookupElement<>(element, 0, 0, explicitProximity);
  }
}
