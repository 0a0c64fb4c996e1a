package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a literal: a string, a number, a regular expression, true, false, null or undefined.
 */
public class JSLiteralExpressionImpl extends JSStubElementImpl<JSLiteralExpressionStub> implements JSLiteralExpression {
  public JSLiteralExpressionImpl(final ASTNode node) {
    super(node);
  }

  public JSLiteralExpressionImpl(final JSLiteralExpressionStub stub) {
    super(stub, JSStubElementTypes.LITERAL_EXPRESSION);
  }

  public JSLiteralExpressionImpl(final JSLiteralExpressionStub stub, final IStubElementType type) {
    super(stub, type);
  }

  /** A string literal in single or double quotes ({@code "a"}, {@code 'a'}), as a literal node. */
  public static boolean isQuotedLiteral(@NotNull ASTNode node) {
    ASTNode first = node.getFirstChildNode();
    return first != null && first.getTreeNext() == null && JSTokenTypes.STRING_LITERALS.contains(first.getElementType());
  }

  @Override
  public boolean isQuotedLiteral() {
    return isQuotedLiteral(getNode());
  }

  @Override
  public @Nullable String getSignificantValue() {
    JSLiteralExpressionStub stub = getStub();
    if (stub != null) return stub.getSignificantValue();
    String text = getText();
    return isQuotedLiteral() ? StringUtil.unquoteString(text) : text;
  }

  /**
   * The argument of a require call or a dynamic import refers to its module as an import's from clause does, the last segment to
   * the module's file; then come the references of the registered reference providers.
   */
  @Override
  public PsiReference @NotNull [] getReferences() {
    JSCallExpression call = JSUtils.findCallExprByArg(this);
    PsiReference[] fromProviders = ReferenceProvidersRegistry.getReferencesFromProviders(this);
    return call != null && call.isRequireCall() || getParent() instanceof JSArgumentList && getParent().getParent() instanceof ES6ImportCall
           ? ArrayUtil.mergeArrays(JSFileReferencesUtil.createImportExportFromClauseReferences(this, 1, getText(), null), fromProviders)
           : fromProviders;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSLiteralExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
