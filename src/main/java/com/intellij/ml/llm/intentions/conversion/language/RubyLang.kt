/*
 * Ruby entry; its IDE id is lowercase, and id matching in the registry is exact.
 */
package com.intellij.ml.llm.intentions.conversion.language

object RubyLang : PasteConvertLanguage {
  override val predictionName = "ruby"
  override val ideaId = "ruby"
  override val displayName = "Ruby"
  override val extensions = listOf("rb")
  override val defaultExtension = "rb"
}
