// Stand-in for the microservices plug-in's OasHttpMethod: the HTTP methods of OpenAPI operations.
package com.intellij.microservices.oas

enum class OasHttpMethod(val methodName: String) {
  GET("get"), PUT("put"), POST("post"), DELETE("delete"), OPTIONS("options"), HEAD("head"), PATCH("patch"), TRACE("trace")
}
