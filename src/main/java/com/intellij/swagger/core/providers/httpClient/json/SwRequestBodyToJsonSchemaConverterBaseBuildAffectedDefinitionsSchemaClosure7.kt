package com.intellij.swagger.core.providers.httpClient.json

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.swagger.core.model.api.SwDefinition

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to prepareDefinitionToInline; the receiver must be a
 * SwRequestBodyToJsonSchemaConverterBase or invoke throws ClassCastException.
 */
internal class SwRequestBodyToJsonSchemaConverterBaseBuildAffectedDefinitionsSchemaClosure7(receiver: Any?) :
  FunctionReferenceImpl(1, receiver, SwRequestBodyToJsonSchemaConverterBase::class.java,
                        "prepareDefinitionToInline",
                        "prepareDefinitionToInline(Lcom/intellij/swagger/core/model/api/SwDefinition;)Lcom/fasterxml/jackson/databind/JsonNode;",
                        0), (SwDefinition) -> JsonNode? {
  /**
   * A null result means the definition yields no node to inline.
   */
  override fun invoke(definition: SwDefinition): JsonNode? = (receiver as SwRequestBodyToJsonSchemaConverterBase).prepareDefinitionToInline(definition)
}
