/*
 * Defines Java for paste conversion; the platform ID is uppercase "JAVA" while the model name is
 * lowercase "java".
 */
package com.intellij.ml.llm.intentions.conversion.language

object JavaLang : PasteConvertLanguage {
  override val predictionName: String = "java"
  override val ideaId: String = "JAVA"
  override val displayName: String = "Java"
  override val extensions: List<String> = listOf("java")
  override val defaultExtension: String = extensions[0]
}
