/*
 * Drops null and undefined members from the incoming type, as the NOT_NULL and NOT_UNDEFINED
 * decorations say, and otherwise leaves it alone. create merges a run of decorator operations into
 * one over the first operation beneath them that isn't a decorator. An empty set removes the run
 * instead.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is known of the value apart from its type: after `x.y` is read, x is neither null nor undefined.
 */
public final class JSDecoratorsOperation extends JSTypeOperationWithPrev {
  private final @NotNull Set<TypeDecoration> myDecorations;

  private JSDecoratorsOperation(@NotNull JSTypeOperation prev, @NotNull Set<TypeDecoration> decorations) {
    super(prev);
    myDecorations = decorations;
  }

  /**
   * With no decorations, the decorations gathered right before are dropped (a call may have changed the value).
   */
  public static @NotNull JSTypeOperation create(@NotNull JSTypeOperation prev, @NotNull Set<TypeDecoration> decorations) {
    JSTypeOperation operation = prev;
    // The constructor is private and create always wraps an operation that isn't a decorator, so
    // this loop steps over at most one decorator.
    while (operation instanceof JSDecoratorsOperation) {
      operation = ((JSDecoratorsOperation)operation).myPrev;
    }
    if (decorations.isEmpty()) return operation;
    // EnumSet.copyOf throws on an empty collection that isn't an EnumSet, which the return above
    // prevents. Example: prev holds NOT_NULL and NOT_UNDEFINED is added, giving both over prev's
    // base.
    EnumSet<TypeDecoration> all = EnumSet.copyOf(decorations);
    if (prev instanceof JSDecoratorsOperation) all.addAll(((JSDecoratorsOperation)prev).myDecorations);
    return new JSDecoratorsOperation(operation, all);
  }

  public @NotNull Set<TypeDecoration> getDecorations() {
    return myDecorations;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    boolean notNull = myDecorations.contains(TypeDecoration.NOT_NULL);
    boolean notUndefined = myDecorations.contains(TypeDecoration.NOT_UNDEFINED);
    // A member is dropped only when a decoration in the set rules it out. Example: string | null |
    // undefined with just NOT_NULL gives string | undefined.
    JSType result = JSApplyTypeOperationContext.filter(expandedType, member ->
      !(notNull && JSApplyTypeOperationContext.isNull(member)) && !(notUndefined && JSApplyTypeOperationContext.isUndefined(member)));
    // When every member is ruled out, the type is kept rather than returning null, so this
    // operation never makes the path unreachable.
    return result != null ? result : expandedType;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    return myDecorations.equals(((JSDecoratorsOperation)sameTypeOperation).myDecorations);
  }
}
