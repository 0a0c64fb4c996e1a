/*
 * Function parameters written as destructuring patterns report whether they are optional or rest.
 * Each flag is read from the stub when one is present, otherwise from a marker token among the
 * node's direct children.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringParameterStubImpl;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a function parameter written as a destructuring pattern.
 */
public class JSDestructuringParameterImpl extends JSDestructuringElementImpl<JSDestructuringParameterStubImpl> implements JSDestructuringParameter {
  public JSDestructuringParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSDestructuringParameterImpl(@NotNull JSDestructuringParameterStubImpl stub) {
    super(stub, JSStubElementTypes.DESTRUCTURING_PARAMETER);
  }

  @Override
  public boolean isOptional() {
    JSDestructuringParameterStubImpl stub = getStub();
    // Without a stub, optional means a QUEST token is a direct child of the parameter node; a '?'
    // nested deeper inside the pattern does not count.
    return stub != null ? stub.isOptional() : getNode().findChildByType(JSTokenTypes.QUEST) != null;
  }

  @Override
  public boolean isRest() {
    JSDestructuringParameterStubImpl stub = getStub();
    // Without a stub, rest means a '...' token is a direct child of the parameter node, as in
    // function f(...[a, b]).
    return stub != null ? stub.isRest() : getNode().findChildByType(JSTokenTypes.DOT_DOT_DOT) != null;
  }
}
