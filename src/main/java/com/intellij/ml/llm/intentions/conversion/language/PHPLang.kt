/*
 * Defines PHP for paste conversion, with platform ID "PHP" and "php" as its only and default
 * extension.
 */
package com.intellij.ml.llm.intentions.conversion.language

object PHPLang : PasteConvertLanguage {
  override val predictionName: String = "php"
  override val ideaId: String = "PHP"
  override val displayName: String = "PHP"
  override val extensions: List<String> = listOf("php")
  override val defaultExtension: String = extensions[0]
}
