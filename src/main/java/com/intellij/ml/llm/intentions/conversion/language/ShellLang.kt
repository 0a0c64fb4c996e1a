/*
 * Shell entry; its IDE id contains a space and must equal the file's language id exactly.
 */
package com.intellij.ml.llm.intentions.conversion.language

object ShellLang : PasteConvertLanguage {
  override val predictionName = "shell"
  override val ideaId = "Shell Script"
  override val displayName = "Shell"
  override val extensions = listOf("sh")
  override val defaultExtension = "sh"
}
