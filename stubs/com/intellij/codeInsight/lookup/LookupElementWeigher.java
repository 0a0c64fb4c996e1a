// Stand-in for the host platform's LookupElementWeigher: gives a completion item a weight that sorts it among the others.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LookupElementWeigher {
  private final String myId;
  private final boolean myNegated;

  protected LookupElementWeigher(@NotNull String id, boolean negated, boolean dependsOnPrefix) {
    myId = id;
    myNegated = negated;
  }

  protected LookupElementWeigher(@NotNull String id) {
    this(id, false, false);
  }

  public @NotNull String toString() {
    return myId;
  }

  /** True when a higher weight sorts an item first. */
  public boolean isNegated() {
    return myNegated;
  }

  public abstract @Nullable Comparable weigh(@NotNull LookupElement element);
}
