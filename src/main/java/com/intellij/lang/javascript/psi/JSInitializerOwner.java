package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A declaration that may have an initializer: a variable, a field, a property, a definition by assignment.
 */
public interface JSInitializerOwner extends JSElement {
  /**
   * The initializer expression in the tree; null where there is none.
   */
  @Nullable JSExpression getInitializer();

  /**
   * The initializer, taken from the stub where the element has one so that the tree is not loaded; null where there is none.
   */
  @Nullable JSExpression getInitializerOrStub();
}
