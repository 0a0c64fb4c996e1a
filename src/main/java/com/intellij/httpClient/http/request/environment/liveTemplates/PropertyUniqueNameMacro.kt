/*
 * Produces a property name that does not clash with other properties of the enclosing JSON object.
 * The base name comes from a constant first parameter, otherwise it is "prop". The base name is
 * kept when no other property uses it. Otherwise numbered suffixes are tried in increasing order
 * until a free one is found.
 */
package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.macro.MacroBase
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.psi.util.parentOfType

class PropertyUniqueNameMacro : MacroBase("propertyUniqueName",  "propertyUniquerName(\"default name\")") {
  override fun calculateResult(params: Array<out Expression>, context: ExpressionContext, quick: Boolean): Result? {
    // Only a constant first parameter is honoured; any other expression falls back to the default
    // name.
    val property = (params.firstOrNull() as? ConstantNode)?.calculateResult(context) as? TextResult
    val defaultPropertyName = property?.text ?: "prop"
    // Outside a JSON object the macro yields no result.
    val jsonObject = context.psiElementAtStartOffset?.containingFile?.findElementAt(context.startOffset)?.parentOfType<JsonObject>() ?: return null
    val currentProperty: JsonProperty? = context.psiElementAtStartOffset?.containingFile?.findElementAt(context.startOffset)?.parentOfType()
    val samePropertyName = jsonObject.findProperty(defaultPropertyName)
    // The property being edited does not count as a clash with itself, so re-evaluation keeps its
    // name.
    if (samePropertyName == null || samePropertyName == currentProperty) {
      return TextResult(defaultPropertyName)
    }
    // Try "name-1", "name-2", ... until a free name is found
    return generateSequence(1) { it + 1 }.map { "$defaultPropertyName-$it" }.first { searchName ->
      val prop = jsonObject.findProperty(searchName)
      // Example: with "prop" and "prop-1" taken, "prop-1" is rejected and "prop-2" is returned.
      // The unbounded sequence ends because the object holds finitely many properties.
      prop == null || prop == currentProperty
    }.let { reduced -> TextResult(reduced) }
  }

  /**
   * Offered only in the HTTP request environment template context.
   */
  override fun isAcceptableInContext(context: TemplateContextType?) = context is HttpRequestEnvironmentTemplateContextType
}
