/*
 * PSI element for a property of an object pattern, built either from a parsed node or from a
 * JSPropertyStub. The value and the function initializer are both read from the tree rather than
 * the stub: the initializer is simply the value when that value is a function.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6AssignmentProperty;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a property of an object destructuring pattern with a default value: { a = 1 }.
 */
public class ES6AssignmentPropertyImpl extends StubBasedPsiElementBase<JSPropertyStub> implements ES6AssignmentProperty {
  public ES6AssignmentPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6AssignmentPropertyImpl(@NotNull JSPropertyStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable JSExpression getValue() {
    // Without a colon, as in { a = 1 }, the property has no value here and null is returned.
    ASTNode colon = getNode().findChildByType(JSTokenTypes.COLON);
    if (colon == null) return null;
    // The siblings after the colon are walked so that whitespace and comments are skipped; the
    // first expression found is the value.
    for (PsiElement next = colon.getPsi().getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof JSExpression) return (JSExpression)next;
    }
    return null;
  }

  @Override
  public boolean isGetProperty() {
    // A get keyword among the children marks a getter.
    return getNode().findChildByType(JSTokenTypes.GET_KEYWORD) != null;
  }

  @Override
  public @Nullable JSFunction tryGetFunctionInitializer() {
    JSExpression value = getValue();
    return value instanceof JSFunction ? (JSFunction)value : null;
  }
}
