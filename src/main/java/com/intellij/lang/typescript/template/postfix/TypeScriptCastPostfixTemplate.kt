/*
 * Provides the TypeScript "cast" postfix template, which wraps an expression in a type assertion.
 * The selector offers each expression at the caret that passes the default non-literal and
 * TypeScript conditions. getTemplateString builds the text with $AssertionType$ and $expr$
 * placeholders. setVariables then defines AssertionType with the expected type as its default, and
 * getElementToRemove names the expression itself as the text to replace.
 */
package com.intellij.lang.typescript.template.postfix

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.template.postfix.JSPostfixTemplateUtils
import com.intellij.lang.javascript.validation.fixes.JSInsertCastFix
import com.intellij.openapi.util.Conditions
import com.intellij.psi.PsiElement

class TypeScriptCastPostfixTemplate
  : StringBasedPostfixTemplate("cast", "(<any>value)", JSPostfixTemplateUtils.selectorAllExpressionsWithCurrentOffset(Conditions.and(JSPostfixTemplateUtils.DEFAULT_AND_NON_LITERAL_CONDITION, JSPostfixTemplateUtils.TYPESCRIPT_CONDITION))) {
  override fun getTemplateString(element: PsiElement): String = "(" + JSInsertCastFix.getCast("\$AssertionType\$", "\$expr\$", element) + ")"

  override fun setVariables(template: Template, element: PsiElement) {
    super.setVariables(template, element)
    val expression: Expression = TextExpression(getTypeText(element))
    // The same expression serves as value and default, and the true flag makes the template stop
    // on the type so the user can edit it.
    template.addVariable("AssertionType", expression, expression, true)
  }

  fun getTypeText(element: PsiElement): String {
    return if (element !is JSExpression) {
      JSAnyType.get(element).getTypeText(JSType.TypeTextFormat.CODE)
    } else {
      val expectedType = JSDialectSpecificHandlersFactory.findExpectedType(element)
      // With no expected type found, the type text falls back to any.
      val type: JSType = expectedType ?: JSAnyType.get(element)
      type.getTypeText(JSType.TypeTextFormat.CODE)
    }
  }

  override fun getElementToRemove(expr: PsiElement?): PsiElement {
    return expr!!
  }
}
