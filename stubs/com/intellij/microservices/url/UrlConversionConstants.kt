// Stand-in for the microservices plug-in's UrlConversionConstants: the braces around path variables of the frameworks it knows.
package com.intellij.microservices.url

object UrlConversionConstants {
  /** `{name}`, as Spring, JAX-RS and OpenAPI write path variables. */
  @JvmField
  val SPRING_LIKE_PATH_VARIABLE_BRACES: Pair<String, String> = "{" to "}"
}
