/*
 * Maps TypeScript type-operator nodes to their PSI class and to stubs, under the
 * TypeScriptTypeElementType base. The parser's AST node is wrapped by construct, createStub turns
 * a PSI element into a stub while the stub tree is built, and deserialize rebuilds that stub from
 * stored data.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeOperatorTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeOperatorStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptTypeOperatorStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeOperatorElementType
  extends TypeScriptTypeElementType<TypeScriptTypeOperatorStub, TypeScriptTypeOperator> {

  public TypeScriptTypeOperatorElementType() {
    super("TYPE_OPERATOR");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeOperatorTypeImpl(node);
  }

  @Override
  public @NotNull TypeScriptTypeOperatorStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Nothing is read from dataStream, so the stub holds only its parent and this element type,
    // just as createStub takes nothing from psi.
    return new TypeScriptTypeOperatorStubImpl(parentStub, this);
  }

  @Override
  public @NotNull TypeScriptTypeOperatorStub createStub(@NotNull TypeScriptTypeOperator psi, StubElement parentStub) {
    return new TypeScriptTypeOperatorStubImpl(parentStub, this);
  }
}
