/*
 * Function parameter node, built as a variable from a tree node or a stub. It finds its function
 * by walking up the tree and limits searches for its uses to that function. It reads the optional
 * and rest markers from its own tokens, and it answers both type queries with the variable's type.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a function parameter: a variable of the function's parameter list.
 */
public class JSParameterImpl extends JSVariableImpl<JSVariableStub<JSParameter>, JSParameter> implements JSParameter {
  public JSParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSParameterImpl(@NotNull JSVariableStub<JSParameter> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable JSFunction getDeclaringFunction() {
    // Returns the nearest enclosing function, not counting this element itself, or null when the
    // parameter is not inside a function.
    return PsiTreeUtil.getParentOfType(this, JSFunction.class);
  }

  /** A parameter is used only inside its function. */
  @Override
  public @NotNull SearchScope getUseScope() {
    JSFunction function = getDeclaringFunction();
    // Falls back to the variable's own use scope when no function encloses the parameter.
    return function != null ? new LocalSearchScope(function) : super.getUseScope();
  }

  /** Marked optional ({@code a?}) or given a default value ({@code a = 1}). */
  @Override
  public boolean isOptional() {
    // Either signal is enough on its own: a? with no default and a = 1 with no question mark both
    // count as optional.
    return getNode().findChildByType(JSTokenTypes.QUEST) != null || getInitializer() != null;
  }

  @Override
  public boolean isRest() {
    // True for a rest parameter such as ...args, detected by its spread token among the direct
    // children.
    return getNode().findChildByType(JSTokenTypes.DOT_DOT_DOT) != null;
  }

  @Override
  public @Nullable JSType getSimpleType() {
    // The simple type and the inferred type both come from the same getJSType result.
    return getJSType();
  }

  @Override
  public @Nullable JSType getInferredType() {
    return getJSType();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSParameter(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
