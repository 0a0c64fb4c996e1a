/*
 * Scala entry, resolvable from a file by the id "Scala" or by the scala extension.
 */
package com.intellij.ml.llm.intentions.conversion.language

object ScalaLang : PasteConvertLanguage {
  override val predictionName = "scala"
  override val ideaId = "Scala"
  override val displayName = "Scala"
  override val extensions = listOf("scala")
  override val defaultExtension = "scala"
}
