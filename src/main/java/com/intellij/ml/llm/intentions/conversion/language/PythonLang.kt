/*
 * Python entry; it appears in both target sets, so PowerShell and Shell code may become Python.
 */
package com.intellij.ml.llm.intentions.conversion.language

object PythonLang : PasteConvertLanguage {
  override val predictionName = "python"
  override val ideaId = "Python"
  override val displayName = "Python"
  override val extensions = listOf("py")
  override val defaultExtension = "py"
}
