package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.util.JSDestructuringVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI base of the properties of an object destructuring pattern.
 */
public abstract class JSDestructuringPropertyBase extends StubBasedPsiElementBase<JSStubElement<?>> implements JSElement {
  protected JSDestructuringPropertyBase(@NotNull ASTNode node) {
    super(node);
  }

  /** The pattern or variable that a property of an object pattern binds, or null when it has none. */
  public static @Nullable ASTNode getDestructuringElement(@NotNull ASTNode property) {
    return property.findChildByType(JSDestructuringVisitor.VAR_AND_CONTAINERS);
  }
}
