/*
 * Discriminant narrowing for JavaScript, built on the TypeScript operation with every constructor
 * argument passed straight through. Its own behaviour comes down to one overridden hook.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JavaScript form of the discriminant check: objects are open, so a member without the property may still have it.
 */
public final class JSNarrowTypeByDiscriminantEqualityOperation extends TypeScriptNarrowTypeByDiscriminantEqualityOperation {
  public JSNarrowTypeByDiscriminantEqualityOperation(@NotNull JSTypeOperation prev,
                                                     @Nullable IElementType sign,
                                                     @NotNull JSExpression value,
                                                     @NotNull String property,
                                                     boolean assumeTrue,
                                                     boolean elvis) {
    // sign may be null, and elvis is handed on untouched to the parent.
    super(prev, sign, value, property, assumeTrue, elvis);
  }

  /**
   * A constant answer, so every instance of this class takes the same branch wherever the parent
   * asks.
   */
  @Override
  protected boolean keepsMembersWithoutProperty() {
    return true;
  }
}
