/*
 * Supplies live-template text with the OAuth2 fields that fit a grant type. Each toString call
 * reads the text currently held by another template variable and looks up the grant type by that
 * text. It then renders that type's field names as empty JSON string properties. Because the text
 * is recomputed on every call, it follows the variable's current value.
 */
package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName.AUTHORIZATION_CODE
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName.CLIENT_CREDENTIALS
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName.IMPLICIT
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName.USERNAME_PASSWORD
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class AuthGrantTypeFieldsMacroCalculateResultClosure internal constructor(
  private val context: ExpressionContext,
  private val variableNode: VariableNode
) : Result {
  override fun toString(): String {
    // A variable with no value yet is looked up as empty text.
    val grantTypeText = context.getVariableValue(variableNode.name)?.text ?: ""

    val grantTypeName = GrantTypeName.fromName(grantTypeText)
    val properties: List<String> = when (grantTypeName) {
      AUTHORIZATION_CODE -> listOf("Redirect URL", "Token URL", "Auth URL")
      IMPLICIT -> listOf("Auth URL")
      USERNAME_PASSWORD -> listOf("Username", "Password", "Token URL")
      CLIENT_CREDENTIALS -> listOf("Client Secret", "Token URL")
      // When fromName gives no grant type, no fields are inserted at all.
      null -> return ""
    }

    // Each field is prefixed with a comma and a line break
    return buildString {
      for (item in properties) {
        append(",", "\n")
        // Example: for IMPLICIT the result is a comma, a line break and "Auth URL": "", so the
        // fields attach after a preceding property.
        append("\"", item, "\"", ": ", "\"\"")
      }
    }
  }

  /**
   * Never reports this result as equal to existing text.
   */
  override fun equalsToText(text: String?, context: PsiElement?): Boolean {
    return false
  }

  override fun handleFocused(psiFile: PsiFile?, document: Document?, segmentStart: Int, segmentEnd: Int) {

  }

}
