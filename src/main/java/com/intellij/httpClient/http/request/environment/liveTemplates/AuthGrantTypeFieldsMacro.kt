/*
 * Computes a live-template result from another template variable. The macro takes its first
 * argument as a variable node and hands it, with the expression context, to a result object that
 * works out the text. It is offered only in HTTP Client environment file templates.
 */
package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.codeInsight.template.macro.MacroBase

/**
 * authGrantTypeFields(GRANT_TYPE): the fields an auth configuration needs for the grant type chosen
 * in the template variable GRANT_TYPE.
 */
internal class AuthGrantTypeFieldsMacro : MacroBase("authGrantTypeFields", "authGrantTypeFields(grantTypeVariable)") {
  override fun calculateResult(params: Array<out Expression>, context: ExpressionContext, quick: Boolean): Result? {
    // When there is no argument, or the first argument is not a template variable, the macro gives
    // no result.
    val variableNode = params.firstOrNull() as? VariableNode ?: return null
    return AuthGrantTypeFieldsMacroCalculateResultClosure(context, variableNode)
  }

  override fun isAcceptableInContext(context: TemplateContextType?): Boolean = context is HttpRequestEnvironmentTemplateContextType
}
