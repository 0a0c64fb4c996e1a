/*
 * TypeScript entry; this object lists only the ts extension, so other file extensions resolve here
 * only through the id match.
 */
package com.intellij.ml.llm.intentions.conversion.language

object TypeScriptLang : PasteConvertLanguage {
  override val predictionName = "typescript"
  override val ideaId = "TypeScript"
  override val displayName = "TypeScript"
  override val extensions = listOf("ts")
  override val defaultExtension = "ts"
}
