/*
 * Turns a converter's definition-inlining step into a function from a definition to an optional
 * JSON node.
 */
package com.intellij.swagger.core.providers.httpClient.json

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.swagger.core.model.api.SwDefinition

internal class SwRequestBodyToJsonSchemaConverterBaseBuildAffectedDefinitionsSchemaClosure7(private val receiver: Any?) :
  (SwDefinition) -> JsonNode? {
  /**
   * The untyped receiver is cast on each call, so a receiver of another type fails with
   * ClassCastException only then.
   */
  override fun invoke(definition: SwDefinition): JsonNode? = (receiver as SwRequestBodyToJsonSchemaConverterBase).prepareDefinitionToInline(definition)
}
