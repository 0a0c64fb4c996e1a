// Stand-in for the microservices plug-in's OasParameterIn: where an OpenAPI parameter is sent.
package com.intellij.microservices.oas

enum class OasParameterIn {
  PATH, QUERY, HEADER, COOKIE
}
