/*
 * Defines Dart for paste conversion, with platform ID "Dart" and "dart" as its only and default
 * extension.
 */
package com.intellij.ml.llm.intentions.conversion.language

object DartLang : PasteConvertLanguage {
  override val predictionName: String = "dart"
  override val ideaId: String = "Dart"
  override val displayName: String = "Dart"
  override val extensions: List<String> = listOf("dart")
  override val defaultExtension: String = extensions[0]
}
