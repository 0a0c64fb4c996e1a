package com.intellij.swagger.core

object SwaggerConstants {
  /**
   * Root keys of a specification that carry its version; the code generation gutter icon sits on
   * them.
   */
  val ALLOWED_IDENTIFIERS: Set<String> = setOf("swagger", "openapi")
}
