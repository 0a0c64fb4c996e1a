/*
 * PSI element for a bracketed computed member name, built from a parsed node or an
 * ES6ComputedNameStub. It answers whether the bracketed expression is a numeric literal by
 * inspecting the literal's source text.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ComputedNameStub;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a computed member name: [expression].
 */
public class ES6ComputedNameImpl extends StubBasedPsiElementBase<ES6ComputedNameStub> implements ES6ComputedName {
  public ES6ComputedNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ComputedNameImpl(@NotNull ES6ComputedNameStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public boolean isExpressionNumericLiteral() {
    // Only the first expression child is checked, and anything other than a literal gives false.
    JSExpression expression = PsiTreeUtil.getChildOfType(this, JSExpression.class);
    if (!(expression instanceof JSLiteralExpression)) return false;
    String text = expression.getText();
    // A numeric literal's text starts with a digit or a dot: [1] and [.5] pass, while ['a'] fails
    // on its quote. The emptiness check guards charAt.
    return !text.isEmpty() && (Character.isDigit(text.charAt(0)) || text.charAt(0) == '.');
  }
}
