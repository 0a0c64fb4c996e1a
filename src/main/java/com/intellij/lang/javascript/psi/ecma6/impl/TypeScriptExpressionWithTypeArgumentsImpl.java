/*
 * An expression carrying type arguments, such as a generic call target, made from an element type.
 * The expression and the type argument list are both read from direct children.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExpressionWithTypeArguments;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptExpressionWithTypeArgumentsImpl extends JSExpressionImpl implements TypeScriptExpressionWithTypeArguments {
  public TypeScriptExpressionWithTypeArgumentsImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable JSExpression getExpression() {
    // This returns the first direct expression child, or null.
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  @Override
  public JSTypeDeclaration @NotNull [] getTypeArguments() {
    TypeScriptTypeArgumentList list = PsiTreeUtil.getChildOfType(this, TypeScriptTypeArgumentList.class);
    // When there is no type argument list, the shared empty array is returned instead of null.
    return list != null ? list.getTypeArguments() : JSTypeDeclaration.EMPTY_ARRAY;
  }
}
