/*
 * Models an object literal method as a property whose function is the node itself. It reports no
 * separate value expression, hands itself back as the function initializer, and routes JavaScript
 * visitors to their function-property hook.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a method of an object literal ({@code f() {}}, {@code get x() {}}): a property that is itself the function.
 */
public class JSFunctionPropertyImpl extends JSFunctionImpl<JSStubElement<? extends JSFunctionProperty>> implements JSFunctionProperty {
  public JSFunctionPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSFunctionPropertyImpl(@NotNull JSStubElement<? extends JSFunctionProperty> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable JSExpression getValue() {
    // A method has no value expression after a colon, so callers that want the function must use
    // tryGetFunctionInitializer instead.
    return null;
  }

  @Override
  public @NotNull JSFunction tryGetFunctionInitializer() {
    // The property node is itself the function, so this never returns null.
    return this;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionProperty(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
