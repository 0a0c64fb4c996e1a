/*
 * Prefixes the given text with a hash and a space, so "a" becomes "# a".
 */
package com.intellij.httpClient.postman.converter

internal object ConverterHelperGetDescriptionClosure2 : (String) -> CharSequence {
  override fun invoke(text: String): CharSequence = "# $text"
}
