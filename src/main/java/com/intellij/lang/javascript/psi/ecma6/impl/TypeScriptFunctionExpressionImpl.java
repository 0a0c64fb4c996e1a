/*
 * Implements the PSI element for a TypeScript function expression, built either from a parsed tree
 * node or from an index stub, with its function behaviour inherited from JSFunctionImpl. Type
 * parameters come from the first type parameter list among the direct children, which is then
 * asked for its entries. Visitors that understand JavaScript elements are sent to their
 * function-expression hook.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionExpressionStub;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a TypeScript function expression or arrow function.
 */
public class TypeScriptFunctionExpressionImpl extends JSFunctionImpl<TypeScriptFunctionExpressionStub> implements TypeScriptFunctionExpression {
  public TypeScriptFunctionExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptFunctionExpressionImpl(@NotNull TypeScriptFunctionExpressionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable TypeScriptTypeParameterList getTypeParameterList() {
    return PsiTreeUtil.getChildOfType(this, TypeScriptTypeParameterList.class);
  }

  @Override
  public TypeScriptTypeParameter @NotNull [] getTypeParameters() {
    TypeScriptTypeParameterList list = getTypeParameterList();
    // With no <...> list the result is a fresh empty array rather than null, so callers can
    // iterate without a check.
    return list != null ? list.getTypeParameters() : new TypeScriptTypeParameter[0];
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A JavaScript-aware visitor gets the same callback as a plain JavaScript function expression,
    // and any other visitor falls back to the generic element visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
