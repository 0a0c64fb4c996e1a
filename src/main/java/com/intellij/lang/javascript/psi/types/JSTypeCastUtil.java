package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Assignability helpers of the type layer.
 */
public final class JSTypeCastUtil {
  private JSTypeCastUtil() {
  }

  public static @NotNull AssignableResult toStrictAssignable(boolean assignable) {
    return assignable ? AssignableResult.STRICT_ASSIGNABLE : AssignableResult.STRICT_NOT_ASSIGNABLE;
  }

  /**
   * Whether two lists hold equivalent types at the same positions.
   */
  public static boolean areListsEquivalent(@NotNull List<? extends JSType> types,
                                           @NotNull List<? extends JSType> otherTypes,
                                           @Nullable ProcessingContext processingContext,
                                           boolean allowResolve) {
    if (types.size() != otherTypes.size()) return false;
    for (int i = 0; i < types.size(); i++) {
      if (!types.get(i).isEquivalentTo(otherTypes.get(i), processingContext, allowResolve)) return false;
    }
    return true;
  }

  public static boolean strictNullChecks(@NotNull ProcessingContext processingContext) {
    return Boolean.TRUE.equals(processingContext.get(JSTypeComparingContextService.NULL_CHECKS));
  }

  /**
   * Result of an assignability check. A strict result is final; a non-strict one leaves the decision to further checks.
   * NO_CACHE is non-strict and tells a comparing cache not to store the result.
   */
  public enum AssignableResult {
    STRICT_ASSIGNABLE(true, true),
    STRICT_NOT_ASSIGNABLE(true, false),
    NOT_STRICT_ASSIGNABLE(false, true),
    NOT_STRICT_NOT_ASSIGNABLE(false, false),
    NO_CACHE(false, false);

    private final boolean myStrict;
    private final boolean myAssignable;

    AssignableResult(boolean strict, boolean assignable) {
      myStrict = strict;
      myAssignable = assignable;
    }

    public boolean isStrict() {
      return myStrict;
    }

    public boolean isAssignable() {
      return myAssignable;
    }
  }
}
