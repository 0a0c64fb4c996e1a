/*
 * Matches a JSON string literal whose parent property maps to a URL model element, unless that
 * property's value is itself a string literal.
 */
package com.intellij.swagger.core.reference

import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.util.ProcessingContext

internal object SwaggerElementPatternsIsPathInJsonClosure : (JsonStringLiteral, ProcessingContext?) -> Boolean {
  override fun invoke(jsonStringLiteral: JsonStringLiteral, context: ProcessingContext?): Boolean {
    val parentProperty = jsonStringLiteral.parent as? JsonProperty ?: return false
    // This rejects any property with a string value, so a match means the literal is the key of a
    // property whose value is an object, array, non-string literal or absent.
    if (parentProperty.value is JsonStringLiteral) return false

    return SwElementProvider.getModelElement(parentProperty) is SwUrl
  }
}
