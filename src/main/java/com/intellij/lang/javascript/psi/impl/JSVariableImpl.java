/*
 * Builds the element either from a parsed tree node or from a stub with its element type; both
 * constructors only hand on to JSVariableBaseImpl, and the class adds nothing but its generic stub
 * and interface types.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a variable of a var, let or const statement.
 */
public class JSVariableImpl<T extends JSVariableStub<? extends P>, P extends JSVariable> extends JSVariableBaseImpl<T, P> {
  public JSVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSVariableImpl(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
