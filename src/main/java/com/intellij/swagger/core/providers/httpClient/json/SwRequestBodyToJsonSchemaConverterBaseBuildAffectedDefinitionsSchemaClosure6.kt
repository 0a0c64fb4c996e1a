/*
 * Wraps, as a stateless singleton function, the lookup of every local object definition in a
 * specification file.
 */
package com.intellij.swagger.core.providers.httpClient.json

import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.specification.SwSpecificationFile

import kotlin.jvm.internal.Lambda

/**
 * Lambda arity 1 matches the single specification-file parameter.
 */
internal object SwRequestBodyToJsonSchemaConverterBaseBuildAffectedDefinitionsSchemaClosure6
  : Lambda<List<SwDefinition>>(1), (SwSpecificationFile) -> List<SwDefinition> {
  override fun invoke(specModel: SwSpecificationFile): List<SwDefinition> = specModel.allLocalObjectDefinitions
}
