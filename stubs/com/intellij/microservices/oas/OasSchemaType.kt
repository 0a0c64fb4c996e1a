// Stand-in for the microservices plug-in's OasSchemaType: the JSON schema types.
package com.intellij.microservices.oas

enum class OasSchemaType(val typeName: String) {
  STRING("string"), NUMBER("number"), INTEGER("integer"), BOOLEAN("boolean"), ARRAY("array"), OBJECT("object")
}
