/*
 * Swift entry, convertible to and from general-purpose languages but not from PowerShell or Shell.
 */
package com.intellij.ml.llm.intentions.conversion.language

object SwiftLang : PasteConvertLanguage {
  override val predictionName = "swift"
  override val ideaId = "Swift"
  override val displayName = "Swift"
  override val extensions = listOf("swift")
  override val defaultExtension = "swift"
}
