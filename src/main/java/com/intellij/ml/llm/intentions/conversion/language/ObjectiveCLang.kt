/*
 * Defines Objective-C for paste conversion; it lists "m", "mm" and "M", and new files take the
 * first, "m".
 */
package com.intellij.ml.llm.intentions.conversion.language

object ObjectiveCLang : PasteConvertLanguage {
  override val predictionName: String = "objective-c"
  override val ideaId: String = "ObjectiveC"
  override val displayName: String = "Objective-C"
  override val extensions: List<String> = listOf("m", "mm", "M")
  override val defaultExtension: String = extensions[0]
}
