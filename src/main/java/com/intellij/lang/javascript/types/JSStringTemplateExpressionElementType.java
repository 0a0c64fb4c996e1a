/*
 * Element type for string template expressions, handled as a kind of literal expression. It wraps
 * a parsed AST node in its PSI class and builds literal-expression stubs in two ways: from a live
 * PSI element, or by reading one back from a stub input stream.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.JSStringTemplateExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStringTemplateExpressionStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSStringTemplateExpressionElementType extends JSLiteralExpressionElementType {
  public JSStringTemplateExpressionElementType() {
    super("STRING_TEMPLATE_EXPRESSION");
  }

  @NotNull
  @Override
  public JSLiteralExpressionStub createStub(@NotNull JSLiteralExpression psi, StubElement parentStub) {
    // Both stub paths here and in deserialize use the same stub class, so a stub built from source
    // and one read back from the stream have the same type.
    return new JSStringTemplateExpressionStubImpl(psi, parentStub);
  }

  /**
   * Each call wraps the given AST node in a new PSI object, whatever the node's state.
   */
  @Override
  @Nullable
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSStringTemplateExpressionImpl(node);
  }

  @NotNull
  @Override
  public JSLiteralExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSStringTemplateExpressionStubImpl(dataStream, parentStub);
  }
}
