package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a typeof type node.
 */
public interface TypeScriptTypeofType extends TypeScriptType {
  /** The text of the reference after {@code typeof} ({@code a.b} in {@code typeof a.b}); null where it is no plain reference. */
  @Nullable String getReferenceText();

  /** The expression after {@code typeof}. */
  @Nullable JSExpression getExpression();

  /** The type the node stands for. */
  @NotNull JSType calculateType();
}
