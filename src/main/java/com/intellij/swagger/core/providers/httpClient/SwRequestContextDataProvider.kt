package com.intellij.swagger.core.providers.httpClient

import com.intellij.httpClient.http.request.microservices.RequestContextData
import com.intellij.microservices.oas.OasProperty
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.api.SwHttpOperation

internal fun SwEndpoint.computeContextFor(urlPathContext: UrlPathContext): RequestContextData {
  val bodyTopLevelSchema = this.getRequestBodyTopLevelSchema()
  // Without a JSON body schema only content types are passed on; otherwise the schema travels with
  // them.
  return if (bodyTopLevelSchema == null) {
    RequestContextData.OnlyContentTypes(urlPathContext.contentTypes)
  }
  else {
    RequestContextData.ContentTypesAndJsonRequestBody(
      contentTypes = urlPathContext.contentTypes,
      requestBodySchema = bodyTopLevelSchema
    )
  }
}

private fun SwEndpoint.getRequestBodyTopLevelSchema(): OasSchema? {
  // Only HTTP operations carry a request body; other endpoints give null.
  if (this !is SwHttpOperation) return null
  return this.extractBodySchema()
}

/**
 * Builds a top-level request body schema from the first "application/json" media type in consumes.
 */
private fun SwHttpOperation.extractBodySchema(): OasSchema? {
  val bodyType = this.consumes.find { it.name.value == "application/json" } ?: return null
  val schema = bodyType.getSchema() ?: return null
  // The required list from the parent is kept on the top-level object schema.
  val requiredProperties = schema.requiredProperties.map { it.value as String }
  val children = schema.childrenProperties.map {
    OasProperty(
      it.name.value as String,
      OasSchema(mapSchemaType(it.type.value as String))
    )
  }
  // Result is a flat, single-level object: nested schemas of child properties are not carried
  // over.
  return OasSchema(properties = children, requiredSet = requiredProperties)
}

/**
 * Maps a JSON schema type name to OasSchemaType, falling back to STRING.
 */
private fun mapSchemaType(typeFromSpeciofication: String): OasSchemaType {
  // Unknown or unmatched type names become STRING, e.g. a type of "foo" maps to STRING.
  return OasSchemaType.values().firstOrNull { it.typeName == typeFromSpeciofication } ?: OasSchemaType.STRING
}
