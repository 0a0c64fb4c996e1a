// Stand-in for the microservices plug-in's OasEndpointPath: one path of an OpenAPI document and its operations.
package com.intellij.microservices.oas

class OasEndpointPath(
  val path: String,
  val summary: String? = null,
  val operations: List<OasOperation> = emptyList(),
)
