// Stand-in for the microservices plug-in's OasParameter: one parameter of an OpenAPI operation and where it goes.
package com.intellij.microservices.oas

class OasParameter(
  val name: String,
  val inPlace: OasParameterIn,
  val schema: OasSchema? = null,
)
