package com.intellij.lang.javascript.documentation

import com.intellij.openapi.util.text.StringUtil

internal object LeadingSpacesToNbsp : (String) -> String {
  override fun invoke(it: String): String {
    // Example: "  a" becomes "&nbsp;&nbsp;a"; each leading whitespace character counts once.
    val withoutLeading = StringUtil.trimLeading(it)
    val spacesSize = it.length - withoutLeading.length
    return StringUtil.repeat("&nbsp;", spacesSize) + withoutLeading
  }
}
