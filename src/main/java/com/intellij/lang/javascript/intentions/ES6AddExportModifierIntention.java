package com.intellij.lang.javascript.intentions;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * The rules of exporting a declaration: which declarations can be exported and from which module.
 */
public final class ES6AddExportModifierIntention {
  private ES6AddExportModifierIntention() {
  }

  /**
   * The export scope (file, embedded block, namespace) of which the element is a top-level declaration, else null; a
   * variable counts through its var statement.
   */
  static @Nullable PsiElement getModuleIfTopLevel(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement declaration = element.getParent() instanceof JSVarStatement ? element.getParent() : element;
    PsiElement scope = ES6PsiUtil.getExportScope(element);
    return scope != null && declaration.getParent() == scope ? scope : null;
  }

  /**
   * Whether the element is a named declaration not yet exported that can be exported: a function (not a function
   * expression), a class, enum or type alias, or a variable.
   */
  static boolean isAcceptableElement(@Nullable JSNamedElement element) {
    return element != null && !StringUtil.isEmpty(element.getName()) && !(element instanceof JSPsiElementBase base && base.isExported()) &&
           (element instanceof JSFunction && !(element instanceof JSFunctionExpression) || element instanceof JSClass || element instanceof JSVariable);
  }
}
