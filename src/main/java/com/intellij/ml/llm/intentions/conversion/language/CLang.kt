/*
 * Defines C as a paste-conversion language; its default extension is the first one listed, "c".
 */
package com.intellij.ml.llm.intentions.conversion.language

object CLang : PasteConvertLanguage {
  override val predictionName: String = "c"
  override val ideaId: String = ""
  override val displayName: String = "C"
  override val extensions: List<String> = listOf("c", "h")
  override val defaultExtension: String = extensions[0]
}
