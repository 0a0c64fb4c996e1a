/*
 * Matches a JSON string literal only when it is a property key and the property it names maps to
 * an OpenAPI 3 server variable in the model.
 */
package com.intellij.swagger.core.reference

import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Variable
import com.intellij.util.ProcessingContext

internal object SwaggerElementPatternsIsJsonServerVariableClosure : (JsonStringLiteral, ProcessingContext?) -> Boolean {
  override fun invoke(jsonStringLiteral: JsonStringLiteral, context: ProcessingContext?): Boolean {
    // Check if this element is part of a property key
    if (!isPropertyKey(jsonStringLiteral)) return false

    // The model element is looked up for the enclosing property rather than for the key literal,
    // so a literal whose parent is not a property fails here.
    val parentProperty = jsonStringLiteral.parent as? JsonProperty ?: return false
    val service = SwElementProvider.getModelElement(parentProperty)
    return service is Openapi3Variable
  }
}
