/*
 * Specialises the class element type for class expressions. It keeps the parent's
 * TypeScriptClassStub contract but overrides all three factory methods, so stubs and PSI come out
 * as the expression-specific classes. A stub created here is also read back here, so createStub
 * and deserialize must stay on the same implementation.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptClassExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptClassExpressionElementType extends TypeScriptClassElementType {

  public TypeScriptClassExpressionElementType(final String typeName) {
    super(typeName);
  }

  /**
   * If only some of these three methods were overridden, one node could get declaration classes on
   * one path and expression classes on another.
   */
  @NotNull
  @Override
  public TypeScriptClassStub createStub(@NotNull final TypeScriptClass psi, final StubElement parentStub) {
    return new TypeScriptClassExpressionStubImpl(psi, parentStub, this);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptClassExpressionImpl(node);
  }

  @Override
  @NotNull
  public TypeScriptClassStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new TypeScriptClassExpressionStubImpl(dataStream, parentStub, this);
  }
}
