/*
 * Class field PSI, created from a parsed AST node or from a stub; both constructors only hand
 * their arguments to the variable base.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a class field.
 */
public class ES6FieldImpl extends JSVariableBaseImpl<JSVariableStub<JSVariable>, JSVariable> implements JSField {
  public ES6FieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Stub-based creation; nodeType is the element type of the stub.
   */
  public ES6FieldImpl(@NotNull JSVariableStub<JSVariable> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
