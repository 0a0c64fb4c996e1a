package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.Nullable;

/**
 * PSI of a type parameter node: {@code const T extends U = V}.
 */
public interface TypeScriptTypeParameter extends TypeScriptGenericOrMappedTypeParameter {
  TypeScriptTypeParameter[] EMPTY_ARRAY = new TypeScriptTypeParameter[0];

  /** The type after {@code extends}; null where none is written. */
  @Nullable TypeScriptType getTypeConstraint();

  /** The type after {@code =}; null where none is written. */
  @Nullable TypeScriptType getDefault();

  /** Whether the parameter is declared {@code const}, which infers literal types for it. */
  boolean isConst();
}
