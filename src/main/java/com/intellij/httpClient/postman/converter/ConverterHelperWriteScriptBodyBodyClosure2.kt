package com.intellij.httpClient.postman.converter

import kotlin.text.prependIndent

internal object ConverterHelperWriteScriptBodyBodyClosure2 : (String) -> CharSequence {
  // Turns a script line into an indented line comment
  override fun invoke(line: String): CharSequence {
    // Empty lines become a bare "//" so no trailing space is left after the marker.
    val commentLine = if (line.isEmpty()) "//" else "// $line"
    return commentLine.prependIndent(INDENT)
  }
}
