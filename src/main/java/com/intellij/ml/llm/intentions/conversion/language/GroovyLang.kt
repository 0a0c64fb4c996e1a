/*
 * Defines Groovy for paste conversion, with platform ID "Groovy" and "groovy" as its only and
 * default extension.
 */
package com.intellij.ml.llm.intentions.conversion.language

object GroovyLang : PasteConvertLanguage {
  override val predictionName: String = "groovy"
  override val ideaId: String = "Groovy"
  override val displayName: String = "Groovy"
  override val extensions: List<String> = listOf("groovy")
  override val defaultExtension: String = extensions[0]
}
