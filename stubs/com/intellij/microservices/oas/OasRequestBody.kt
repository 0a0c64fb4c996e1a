// Stand-in for the microservices plug-in's OasRequestBody: the schema of a request body by content type.
package com.intellij.microservices.oas

class OasRequestBody(
  val content: Map<String, OasSchema>,
)
