// Stand-in for the microservices plug-in's OpenApiSpecification: an OpenAPI document's paths and components.
package com.intellij.microservices.oas

class OpenApiSpecification(
  val paths: Collection<OasEndpointPath>,
  val components: OasComponents = OasComponents(),
)
