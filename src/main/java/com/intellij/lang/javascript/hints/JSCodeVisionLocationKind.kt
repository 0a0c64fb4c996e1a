package com.intellij.lang.javascript.hints

/**
 * The kinds of declarations that JavaScript code vision lenses sit on; usage statistics log them by their FUS name.
 */
enum class JSCodeVisionLocationKind {
  CLASS,
  TYPE,
  FUNCTION,
  METHOD,
  FIELD,
  VARIABLE,
  EXPORT,
  OTHER;

  fun getFusName(): String = name.lowercase()
}
