/*
 * Answers questions about an object literal property: whether it is shorthand, what value follows
 * its colon, whether it is a getter, and whether that value is a function. Only isShorthanded
 * consults the stub; the other methods read the tree node directly.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.stubs.impl.ES6PropertyStubImpl;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a property of an ES6 object literal.
 */
public class ES6PropertyImpl extends StubBasedPsiElementBase<JSPropertyStub> implements ES6Property {
  public ES6PropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * A property built from a stub always gets the ES6_PROPERTY element type.
   */
  public ES6PropertyImpl(@NotNull ES6PropertyStubImpl stub) {
    super(stub, ES6StubElementTypes.ES6_PROPERTY);
  }

  @Override
  public boolean isShorthanded() {
    JSPropertyStub stub = getStub();
    // The stub answers without loading the tree, while any other stub kind falls through to the
    // tree check.
    if (stub instanceof ES6PropertyStubImpl) return ((ES6PropertyStubImpl)stub).isShorthanded();
    // A shorthand property is the name alone (with an optional = default): no colon, no value and no function body.
    if (getNode().findChildByType(JSTokenTypes.COLON) != null || isGetProperty()) return false;
    // The scan stops at =, so {a = function(){}} still counts as shorthand, while a function child
    // before any =, as in {a() {}}, makes it non-shorthand.
    for (PsiElement child = getFirstChild(); child != null && child.getNode().getElementType() != JSTokenTypes.EQ; child = child.getNextSibling()) {
      if (child instanceof JSFunction) return false;
    }
    return true;
  }

  @Override
  public @Nullable JSExpression getValue() {
    ASTNode colon = getNode().findChildByType(JSTokenTypes.COLON);
    if (colon == null) return null;
    // Takes the first expression after the colon, skipping other siblings: {a: 1} gives 1, and a
    // colon with nothing after it gives null.
    for (PsiElement next = colon.getPsi().getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof JSExpression) return (JSExpression)next;
    }
    return null;
  }

  @Override
  public boolean isGetProperty() {
    return getNode().findChildByType(JSTokenTypes.GET_KEYWORD) != null;
  }

  @Override
  public @Nullable JSFunction tryGetFunctionInitializer() {
    JSExpression value = getValue();
    // Null when there is no colon or the value is not a function.
    return value instanceof JSFunction ? (JSFunction)value : null;
  }
}
