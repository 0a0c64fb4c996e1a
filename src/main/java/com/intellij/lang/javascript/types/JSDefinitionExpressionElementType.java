/*
 * Decides which assignment targets get stubs, and links the definition-expression node kind to its
 * PSI and stub classes. shouldCreateStub inspects the definition's target expression. A reference
 * or an indexed access can qualify, while dialect, scope and strict-mode checks rule some of them
 * out. createStub and deserialize both yield JSDefinitionExpressionStubImpl, the first from PSI
 * and the second from a stub stream.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.dialects.ECMAL4LanguageDialect;
import com.intellij.lang.javascript.dialects.TypeScriptJSXLanguageDialect;
import com.intellij.lang.javascript.dialects.TypeScriptLanguageDialect;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSDefinitionExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSIndexedPropertyAccessExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSDefinitionExpressionStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSDefinitionExpressionStubImpl;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.tree.IElementType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDefinitionExpressionElementType extends JSStubElementType<JSDefinitionExpressionStub, JSDefinitionExpression> {
  public JSDefinitionExpressionElementType() {
    super("DEFINITION_EXPRESSION");
  }

  @NotNull
  @Override
  public JSDefinitionExpressionStub createStub(@NotNull final JSDefinitionExpression psi, final StubElement parentStub) {
    return new JSDefinitionExpressionStubImpl(psi, parentStub);
  }

  @Override
  @Nullable
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSDefinitionExpressionImpl(node);
  }

  @Override
  @NotNull
  public JSDefinitionExpressionStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSDefinitionExpressionStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // A definition with no target expression node has nothing to stub, so the answer is false.
    ASTNode expressionNode = JSDefinitionExpressionImpl.getExpressionNode(node);
    if (expressionNode == null) return false;

    final IElementType elementType = expressionNode.getElementType();
    if (elementType == JSElementTypes.REFERENCE_EXPRESSION) {
      final ASTNode nameElement = JSReferenceExpressionImpl.getNameElement(expressionNode);
      final ASTNode qualifierNode = JSReferenceExpressionImpl.getQualifierNode(expressionNode);
      if (qualifierNode == null && nameElement != null) {
        final Language dialect = JSTreeUtil.getLanguage(node);

        if (dialect instanceof ECMAL4LanguageDialect) return false;

        final boolean defined = JSTreeUtil.definedInScopeAndUp(nameElement.getText(), node);

        if (defined || SyntaxTraverser.astApi().parents(node).filter(JSTreeUtil::hasUseStrictPragma).isNotEmpty()) return false;
      }

      // A this-qualified target, as in this.a = 1, is refused only in TypeScript and TypeScript
      // JSX. Any other qualifier, as in a.b = 1, and this in other dialects fall through to true.
      if (qualifierNode != null && qualifierNode.getElementType() == JSElementTypes.THIS_EXPRESSION) {
        final Language dialect = JSTreeUtil.getLanguage(node);

        if (dialect instanceof TypeScriptLanguageDialect || dialect instanceof TypeScriptJSXLanguageDialect) {
          return false;
        }  
      }

      return true;
    } else if (elementType == JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION) {
      // An indexed target qualifies only by its index. obj['k'] = 1 (quoted literal) and obj[key]
      // = 1 (reference) get a stub, while obj[0] = 1 (unquoted literal) and a missing index do
      // not.
      final ASTNode indexExpression = JSIndexedPropertyAccessExpressionImpl.getIndexExpression(expressionNode);
      return indexExpression != null && ((indexExpression.getElementType() == JSStubElementTypes.LITERAL_EXPRESSION &&
                   JSLiteralExpressionImpl.isQuotedLiteral(indexExpression)) ||
                  indexExpression.getElementType() == JSElementTypes.REFERENCE_EXPRESSION);
    }

    // Any other kind of target expression gets no stub.
    return false;
  }
}
