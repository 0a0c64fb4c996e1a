// Stand-in for the microservices plug-in's OasProperty: a named property of an object schema.
package com.intellij.microservices.oas

class OasProperty(
  val name: String,
  val schema: OasSchema,
)
