package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Several operations whose types are joined: the union of the types of the operations whose paths can be taken.
 */
public abstract class JSCompositeOperation extends JSTypeOperation {
  protected final @NotNull List<JSTypeOperation> myOperations;

  protected JSCompositeOperation(@NotNull Collection<JSTypeOperation> operations) {
    myOperations = List.copyOf(operations);
  }

  public @NotNull List<JSTypeOperation> getOperations() {
    return myOperations;
  }

  /**
   * Adds the operation to the set, or its parts where it is a composite of the given class.
   */
  public static void addFlat(@NotNull Set<JSTypeOperation> result,
                             @NotNull JSTypeOperation operation,
                             @NotNull Class<? extends JSCompositeOperation> compositeClass) {
    if (compositeClass.isInstance(operation)) {
      result.addAll(((JSCompositeOperation)operation).myOperations);
    }
    else {
      result.add(operation);
    }
  }

  @Override
  public @Nullable JSType apply(@NotNull JSApplyTypeOperationContext context) {
    List<JSType> types = new ArrayList<>();
    for (JSTypeOperation operation : myOperations) {
      JSType type = operation.apply(context);
      if (type != null) types.add(type);
    }
    if (types.isEmpty()) return null;
    return JSApplyTypeOperationContext.union(types.get(0), types);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    return myOperations.equals(((JSCompositeOperation)sameTypeOperation).myOperations);
  }

  @Override
  public int hashCode() {
    return myOperations.hashCode();
  }
}
