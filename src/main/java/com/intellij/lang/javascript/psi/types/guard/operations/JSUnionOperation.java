package com.intellij.lang.javascript.psi.types.guard.operations;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Either of two outcomes, as for `a || b` assumed true or a loop entered from before it and from its back edges.
 */
public final class JSUnionOperation extends JSCompositeOperation {
  private JSUnionOperation(@NotNull Collection<JSTypeOperation> operations) {
    super(operations);
  }

  /**
   * @param flatten whether the parts of unions among the two are taken in one by one
   */
  public static @NotNull JSTypeOperation create(@NotNull JSTypeOperation first, @NotNull JSTypeOperation second, boolean flatten) {
    Set<JSTypeOperation> operations = new LinkedHashSet<>();
    if (flatten) {
      addFlat(operations, first, JSUnionOperation.class);
      addFlat(operations, second, JSUnionOperation.class);
    }
    else {
      operations.add(first);
      operations.add(second);
    }
    // An impossible outcome adds nothing to the other one.
    if (operations.size() > 1) operations.remove(JSEmptyOperation.NO_OPERATION);
    return operations.size() == 1 ? operations.iterator().next() : new JSUnionOperation(operations);
  }
}
