/*
 * Builds stubs and PSI for TypeScript function expressions and decides whether they are indexed as
 * symbols. createStub and deserialize both yield TypeScriptFunctionExpressionStubImpl, from PSI
 * and from the stub stream respectively, while construct wraps AST nodes in
 * TypeScriptFunctionExpressionImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptFunctionExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptFunctionExpressionElementType extends JSStubElementType<TypeScriptFunctionExpressionStub, TypeScriptFunctionExpression> {
  public TypeScriptFunctionExpressionElementType() {
    super("TYPESCRIPT_FUNCTION_EXPRESSION");
  }

  @NotNull
  @Override
  public TypeScriptFunctionExpressionStub createStub(@NotNull final TypeScriptFunctionExpression psi, final StubElement parentStub) {
    return new TypeScriptFunctionExpressionStubImpl(psi, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new TypeScriptFunctionExpressionImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptFunctionExpressionStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub)
    throws IOException {
    // Restores the stub from index data instead of reparsing the file; only the stream and the
    // parent are passed.
    return new TypeScriptFunctionExpressionStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull final TypeScriptFunctionExpression psi) {
    // Delegates to the static check on the JavaScript function expression element type, so
    // TypeScript and JavaScript function expressions follow one indexing rule, and a change there
    // changes both.
    return JSFunctionExpressionElementType.shouldIndexFunctionExpression(psi);
  }
}
