package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.util.Key;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * Guards type comparisons against recursive types: a pair of types already being compared in the same context is taken as
 * assignable, so the comparison of a type that refers to itself ends.
 */
public final class JSRecursiveTypeUtil {
  public static final Key<Set<List<JSType>>> ASSIGNABLE_KEY = Key.create("js.recursive.types.assignable");
  private static final Key<Set<List<JSType>>> GENERIC_ASSIGNABLE_KEY = Key.create("js.recursive.types.generic.assignable");

  private JSRecursiveTypeUtil() {
  }

  /**
   * Runs {@code computation} on {@code elementType} with the pair of owner ids {@code typeId}, {@code elementTypeId} marked as
   * being compared under {@code key}.
   */
  public static boolean computeWithRecursiveTypes(@NotNull JSType typeId,
                                                  @NotNull JSType elementTypeId,
                                                  @NotNull Key<Set<List<JSType>>> key,
                                                  @NotNull JSType elementType,
                                                  @NotNull ProcessingContext processingContext,
                                                  @NotNull BiPredicate<JSType, ProcessingContext> computation) {
    Set<List<JSType>> comparing = processingContext.get(key);
    if (comparing == null) {
      processingContext.put(key, comparing = new HashSet<>());
    }
    List<JSType> pair = List.of(typeId, elementTypeId);
    if (!comparing.add(pair)) return true;
    try {
      return computation.test(elementType, processingContext);
    }
    finally {
      comparing.remove(pair);
    }
  }

  /**
   * The same guard for an expanded generic type, keyed by the generic types' nested types.
   */
  public static boolean computeGenericRecursiveTypes(@NotNull JSType typeId,
                                                     @NotNull JSType elementTypeId,
                                                     @NotNull JSType elementType,
                                                     @NotNull ProcessingContext processingContext,
                                                     @NotNull BiPredicate<JSType, ProcessingContext> computation) {
    return computeWithRecursiveTypes(typeId, elementTypeId, GENERIC_ASSIGNABLE_KEY, elementType, processingContext, computation);
  }
}
