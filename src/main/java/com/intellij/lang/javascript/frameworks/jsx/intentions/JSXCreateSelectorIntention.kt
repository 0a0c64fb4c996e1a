/*
 * Lets the CSS create-selector action run from inside a JSX string literal by finding the nearest
 * enclosing literal expression and taking its CSS class-or-id reference.
 */
package com.intellij.lang.javascript.frameworks.jsx.intentions

import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.css.actions.CreateSelectorAction
import com.intellij.psi.css.resolve.CssClassOrIdReference
import com.intellij.psi.util.PsiTreeUtil

class JSXCreateSelectorIntention : CreateSelectorAction() {
  override fun getClassOrIdReference(element: PsiElement, editor: Editor?): PsiPolyVariantReference? {
    // The strict lookup skips the element itself, so the element must sit inside a literal. With
    // no enclosing literal the result is null.
    val jsStringLiteral = PsiTreeUtil.getParentOfType(element, JSLiteralExpression::class.java, true)
    return jsStringLiteral?.let { findReferenceOfType(editor, it, CssClassOrIdReference::class.java) }
  }
}
