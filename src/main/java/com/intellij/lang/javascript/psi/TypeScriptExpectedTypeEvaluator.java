package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSatisfiesExpression;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The expected type of TypeScript code: besides what JavaScript's rules find, an expression checked with `satisfies T` is
 * expected to be a T.
 */
public class TypeScriptExpectedTypeEvaluator extends ExpectedTypeEvaluator {
  public TypeScriptExpectedTypeEvaluator(@NotNull PsiElement parent, @NotNull JSExpectedTypeKind expectedTypeKind) {
    super(parent, expectedTypeKind);
  }

  @Override
  public @Nullable JSType findExpectedType() {
    PsiElement parent = JSUtils.getParentSkipParentheses(myParent);
    if (parent instanceof TypeScriptSatisfiesExpression) {
      JSTypeDeclaration type = PsiTreeUtil.getChildOfType(parent, JSTypeDeclaration.class);
      return type != null ? type.getJSType() : null;
    }
    return super.findExpectedType();
  }
}
