/*
 * Defines Go for paste conversion, with lowercase platform ID "go" and "go" as its single, default
 * extension.
 */
package com.intellij.ml.llm.intentions.conversion.language

object GoLang : PasteConvertLanguage {
  override val predictionName: String = "go"
  override val ideaId: String = "go"
  override val displayName: String = "Go"
  override val extensions: List<String> = listOf("go")
  override val defaultExtension: String = extensions[0]
}
