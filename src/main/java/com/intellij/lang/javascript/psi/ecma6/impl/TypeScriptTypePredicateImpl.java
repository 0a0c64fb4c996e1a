/*
 * Gives a type predicate node its PSI class, built from the parsed tree or from its stub, with no
 * behaviour beyond the stub element base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypePredicateStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a type predicate type node.
 */
public class TypeScriptTypePredicateImpl extends JSStubElementImpl<TypeScriptTypePredicateStub> implements TypeScriptTypePredicate {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptTypePredicateImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the stub and its element type.
   */
  public TypeScriptTypePredicateImpl(@NotNull TypeScriptTypePredicateStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
