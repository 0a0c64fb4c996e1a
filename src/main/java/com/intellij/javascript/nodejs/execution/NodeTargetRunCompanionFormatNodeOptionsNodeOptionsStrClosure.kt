package com.intellij.javascript.nodejs.execution

// Quotes a node option that holds whitespace, as NODE_OPTIONS reads double-quoted values with backslash escapes.
internal object NodeTargetRunCompanionFormatNodeOptionsNodeOptionsStrClosure : (String) -> CharSequence {
  override fun invoke(option: String): CharSequence {
    if (option.none { it.isWhitespace() }) return option
    return "\"" + option.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
  }
}
