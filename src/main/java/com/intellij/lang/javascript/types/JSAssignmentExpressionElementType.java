/*
 * Defines the stub element type for assignment expressions, with PSI construction and stub
 * creation and deserialization done by the matching implementation classes. An assignment is
 * stubbed only when its left operand is a definition expression and that operand's own element
 * type would stub it. The decision is therefore chained to another element type's rule rather than
 * kept here.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSAssignmentExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSBinaryExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSAssignmentExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSAssignmentExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSAssignmentExpressionElementType extends JSStubElementType<JSAssignmentExpressionStub, JSAssignmentExpression>{
  public JSAssignmentExpressionElementType() {
    super("ASSIGNMENT_EXPRESSION");
  }

  @NotNull
  @Override
  public JSAssignmentExpressionStub createStub(@NotNull JSAssignmentExpression psi, StubElement parentStub) {
    return new JSAssignmentExpressionStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSAssignmentExpressionImpl(node);
  }

  @NotNull
  @Override
  public JSAssignmentExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSAssignmentExpressionStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // The left operand is located through the binary-expression helper rather than by walking this
    // node's children here.
    ASTNode lOperand = JSBinaryExpressionImpl.getLOperandNode(node);
    // A missing left operand, or one of any other element type, rules out a stub before the
    // delegate is consulted.
    if (lOperand == null || (lOperand.getElementType() != JSStubElementTypes.DEFINITION_EXPRESSION)) {
      return false;
    }
    // The cast exposes shouldCreateStub on the definition-expression type. An assignment is
    // stubbed exactly when its left-hand definition would be, so changing that type's rule changes
    // this one too.
    return ((JSStubElementType)JSStubElementTypes.DEFINITION_EXPRESSION).shouldCreateStub(lOperand);
  }
}
