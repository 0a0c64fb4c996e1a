package com.intellij.lang.javascript.psi;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

/**
 * A type transformation applied to a whole type hierarchy: transformRecursive is handed the type and the step that applies a
 * transformation to it (and copies its nested types when the type itself stays), so a transformer may wrap that step, e.g. to
 * cache results of shared subtrees.
 */
public interface JSRecursiveTypeTransformer extends Function<JSType, JSType> {
  default @NotNull JSType transformRecursive(@NotNull JSType type,
                                             @NotNull java.util.function.Function<? super Function<? super JSType, ? extends JSType>, ? extends JSType> applyStep) {
    return applyStep.apply(this);
  }
}
