/*
 * Decides whether a comma must be inserted at the template position in JSON. It finds the nearest
 * non-whitespace element type before the caret and at the caret. It compares both with token types
 * taken from a generated comma, object and array. It emits a comma only when neither neighbour is
 * already a comma, an opening token before the caret or a closing token after it.
 */
package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.macro.MacroBase
import com.intellij.json.liveTemplates.JsonContextType
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.elementType
import com.intellij.psi.util.siblings

internal class JsonAddCommaMacro : MacroBase("jsonAddComma", "jsonAddComma()") {
  override fun calculateResult(
    params: Array<out Expression>,
    context: ExpressionContext,
    quick: Boolean
  ): Result? {
    // Without a containing file there is nothing to inspect, so the macro yields no result.
    val file = context.psiElementAtStartOffset?.containingFile ?: return null
    // Looks one character before the caret backward and at the caret forward, skipping whitespace.
    val prevSibling = file.findElementAt(context.startOffset - 1).getSiblingElementType(false) // backward
    val nextSibling = file.findElementAt(context.startOffset).getSiblingElementType()
    val jsonGen = JsonElementGenerator(context.project)
    // Reference types come from freshly generated JSON elements and are compared by element type
    // only, never by identity.
    val comma = jsonGen.createComma().elementType
    val obj = jsonGen.createObject("")
    val array = jsonGen.createValue("[]") as JsonArray

    // Example: between two properties with no comma, neither neighbour is a comma or bracket, so
    // "," is returned; right after an opening brace or before a closing one, empty text is
    // returned.
    return if (prevSibling != comma && prevSibling != obj.firstChild.elementType && prevSibling != array.firstChild.elementType &&
      nextSibling != comma && nextSibling != obj.lastChild.elementType && nextSibling != array.lastChild.elementType
    ) {
      TextResult(",")
    }
    else TextResult("")
  }

  override fun getDefaultValue(): String = ""

  /**
   * Gives this element's type or, if it is whitespace, the type of the first non-whitespace
   * sibling in the given direction. It is null for a null element or when only whitespace remains.
   * Siblings are on the same tree level as the found leaf.
   */
  private fun PsiElement?.getSiblingElementType(forward: Boolean = true): IElementType? {
    return this?.siblings(forward = forward, withSelf = true)
      ?.filterNot { it is PsiWhiteSpace }
      ?.firstOrNull()
      ?.elementType
  }

  /**
   * Offered in the HTTP request environment template context and in the JSON context.
   */
  override fun isAcceptableInContext(context: TemplateContextType?): Boolean {
    return context is HttpRequestEnvironmentTemplateContextType || context is JsonContextType
  }
}
