/*
 * Rust entry, a general-purpose target that PowerShell or Shell code cannot be converted into.
 */
package com.intellij.ml.llm.intentions.conversion.language

object RustLang : PasteConvertLanguage {
  override val predictionName = "rust"
  override val ideaId = "Rust"
  override val displayName = "Rust"
  override val extensions = listOf("rs")
  override val defaultExtension = "rs"
}
