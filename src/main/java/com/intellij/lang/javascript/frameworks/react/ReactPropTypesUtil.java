package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The props and state types a class component declares through its base's type arguments
 * ({@code class A extends React.Component<Props, State>}).
 */
public final class ReactPropTypesUtil {
  private ReactPropTypesUtil() {
  }

  /**
   * The first type argument of the component base (the props), or the second with {@code state}; null where the base names none.
   */
  public static @Nullable JSType getClassComponentGenericType(@NotNull JSClass jsClass, boolean state) {
    JSReferenceList extendsList = jsClass.getExtendsList();
    if (extendsList == null) return null;
    for (JSExpression expression : extendsList.getExpressions()) {
      TypeScriptTypeArgumentList arguments = findTypeArguments(expression);
      if (arguments == null) continue;
      JSTypeDeclaration[] types = arguments.getTypeArguments();
      int index = state ? 1 : 0;
      return index < types.length ? types[index].getJSType() : null;
    }
    return null;
  }

  private static @Nullable TypeScriptTypeArgumentList findTypeArguments(@NotNull JSExpression expression) {
    TypeScriptTypeArgumentList own = PsiTreeUtil.getChildOfType(expression, TypeScriptTypeArgumentList.class);
    if (own != null) return own;
    PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(expression);
    return next instanceof TypeScriptTypeArgumentList ? (TypeScriptTypeArgumentList)next : null;
  }
}
