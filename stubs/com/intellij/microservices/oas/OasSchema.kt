// Stand-in for the microservices plug-in's OasSchema: an OpenAPI schema (a type, or a reference to a named one) and its properties.
package com.intellij.microservices.oas

class OasSchema(
  val type: OasSchemaType? = null,
  val reference: String? = null,
  val properties: List<OasProperty>? = null,
  val requiredSet: Collection<String>? = null,
)
