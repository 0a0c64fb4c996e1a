package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.util.Key;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * One failed step of an assignability check: the expected type and the type that was not assignable to it. The failed steps
 * of a check are kept in its comparing context, innermost first, so that an error message can tell why the types differ.
 */
public final class JSTypesAssignableError {
  public static final Key<List<JSTypesAssignableError>> ASSIGNABLE_CHAIN = Key.create("js.types.assignable.chain");

  private final @NotNull JSType myExpectedType;
  private final @Nullable JSType myActualType;

  private JSTypesAssignableError(@NotNull JSType expectedType, @Nullable JSType actualType) {
    myExpectedType = expectedType;
    myActualType = actualType;
  }

  public static void updateAssignableChain(@NotNull JSType expectedType,
                                           @Nullable JSType actualType,
                                           boolean assignable,
                                           @NotNull ProcessingContext processingContext) {
    if (assignable) return;
    List<JSTypesAssignableError> chain = processingContext.get(ASSIGNABLE_CHAIN);
    if (chain == null) {
      processingContext.put(ASSIGNABLE_CHAIN, chain = new ArrayList<>());
    }
    chain.add(new JSTypesAssignableError(expectedType, actualType));
  }
}
