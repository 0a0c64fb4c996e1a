package com.intellij.lang.javascript.psi.types.guard.operations;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The join of the control-flow paths that meet at one instruction.
 */
public final class JSMergeOperation extends JSCompositeOperation {
  private JSMergeOperation(@NotNull Collection<JSTypeOperation> operations) {
    super(operations);
  }

  /**
   * The default operation where no path comes in, the only one where one does, otherwise their merge.
   */
  public static @NotNull JSTypeOperation create(@NotNull Collection<JSTypeOperation> operations, @NotNull JSTypeOperation defaultOperation) {
    if (operations.isEmpty()) return defaultOperation;
    if (operations.size() == 1) return operations.iterator().next();
    return new JSMergeOperation(operations);
  }
}
