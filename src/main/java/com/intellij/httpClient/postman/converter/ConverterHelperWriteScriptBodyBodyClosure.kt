/*
 * Indents each line of the given text by INDENT using Kotlin's prependIndent.
 */
package com.intellij.httpClient.postman.converter

import kotlin.text.prependIndent

internal object ConverterHelperWriteScriptBodyBodyClosure : (String) -> CharSequence {
  override fun invoke(text: String): CharSequence = text.prependIndent(INDENT)
}
