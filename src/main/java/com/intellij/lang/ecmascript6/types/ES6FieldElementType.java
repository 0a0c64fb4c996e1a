/*
 * Element type for class fields, built on the variable element type so a field's stub is a
 * JSVariableStub over JSVariable. Both stub paths pass this element type into ES6FieldStubImpl.
 * construct yields ES6FieldImpl. Every field node is given a stub, overriding any narrower choice
 * the parent might make.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.stubs.impl.ES6FieldStubImpl;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6FieldImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.types.JSVariableElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ES6FieldElementType extends JSVariableElementType {
  public ES6FieldElementType() {
    super("FIELD");
  }

  @NotNull
  @Override
  public JSVariableStub<JSVariable> createStub(@NotNull JSVariable psi, StubElement parentStub) {
    // Passing this lets the stub record that it belongs to the field type rather than to a plain
    // variable type.
    return new ES6FieldStubImpl(psi, parentStub, this);
  }

  @NotNull
  @Override
  public JSVariableStub<JSVariable> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Same element type as in createStub, so a stub rebuilt from the stream keeps the field type.
    return new ES6FieldStubImpl(dataStream, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6FieldImpl(node);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // Returns true for any node, so fields are always present in the stub tree.
    return true;
  }
}
