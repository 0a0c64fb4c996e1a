// Stand-in for the microservices plug-in's OasOperation: one HTTP operation of an OpenAPI path.
package com.intellij.microservices.oas

class OasOperation(
  val method: OasHttpMethod,
  val operationId: String? = null,
  val parameters: List<OasParameter> = emptyList(),
  val requestBody: OasRequestBody? = null,
)
