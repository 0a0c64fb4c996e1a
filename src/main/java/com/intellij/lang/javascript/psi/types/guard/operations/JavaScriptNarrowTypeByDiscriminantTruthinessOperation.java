/*
 * Adapts the parent's property truthiness narrowing to JavaScript. It only changes the rule for
 * members that lack the property, and it adds the checked expression to equality. The filtering
 * itself, and its assumed-true-only behaviour, come from the parent unchanged.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSReferenceExpression;

import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript form of the property truthiness check: objects are open, so a member without the property may still have it.
 */
public final class JavaScriptNarrowTypeByDiscriminantTruthinessOperation extends TypeScriptNarrowTypeByDiscriminantTruthinessOperation {
  /**
   * Read only by checkOwnEquality, so checks on the same property name written as different
   * expressions are not equal.
   */
  private final @NotNull JSReferenceExpression myExpression;

  public JavaScriptNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prev,
                                                               @NotNull String property,
                                                               @NotNull JSReferenceExpression expression,
                                                               boolean assumeTrue,
                                                               boolean elvis) {
    super(prev, property, assumeTrue, elvis);
    myExpression = expression;
  }

  @Override
  protected boolean keepsMembersWithoutProperty() {
    // For `if (x.value)`, a member that declares no value property is still kept. A member whose
    // value is only null or undefined is still dropped.
    return true;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    return super.checkOwnEquality(sameTypeOperation) &&
           myExpression.equals(((JavaScriptNarrowTypeByDiscriminantTruthinessOperation)sameTypeOperation).myExpression);
  }
}
