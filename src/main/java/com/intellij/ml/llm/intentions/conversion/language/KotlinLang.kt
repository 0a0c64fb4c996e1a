/*
 * Defines Kotlin for paste conversion, with lowercase platform ID "kotlin" and "kt" as its sole
 * and default extension.
 */
package com.intellij.ml.llm.intentions.conversion.language

object KotlinLang : PasteConvertLanguage {
  override val predictionName: String = "kotlin"
  override val ideaId: String = "kotlin"
  override val displayName: String = "Kotlin"
  override val extensions: List<String> = listOf("kt")
  override val defaultExtension: String = extensions[0]
}
