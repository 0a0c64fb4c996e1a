/*
 * Defines JavaScript for paste conversion with platform ID "JavaScript"; "js" is its sole
 * extension and so also the default.
 */
package com.intellij.ml.llm.intentions.conversion.language

object JavaScriptLang : PasteConvertLanguage {
  override val predictionName: String = "javascript"
  override val ideaId: String = "JavaScript"
  override val displayName: String = "JavaScript"
  override val extensions: List<String> = listOf("js")
  override val defaultExtension: String = extensions[0]
}
