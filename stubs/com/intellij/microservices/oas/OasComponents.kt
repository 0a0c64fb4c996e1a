// Stand-in for the microservices plug-in's OasComponents: the named schemas that OpenAPI references point to.
package com.intellij.microservices.oas

class OasComponents(
  val schemas: Map<String, OasSchema>? = null,
)
