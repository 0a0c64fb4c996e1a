/*
 * Defines DM for paste conversion; each name field is "dm" or "DM", and its extension is "dm".
 */
package com.intellij.ml.llm.intentions.conversion.language

object DMLang : PasteConvertLanguage {
  override val predictionName: String = "dm"
  override val ideaId: String = "DM"
  override val displayName: String = "DM"
  override val extensions: List<String> = listOf("dm")
  override val defaultExtension: String = extensions[0]
}
