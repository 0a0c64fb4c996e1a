package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * A type seen inside a generic declaration whose type arguments are known: the inner type and the arguments of the outer
 * declaration's type parameters.
 */
public interface JSTypeWithOuterGenerics extends JSType {
  @NotNull JSType getType();

  @NotNull JSTypeSubstitutor getOuterArguments();
}
