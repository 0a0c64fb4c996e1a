/*
 * PowerShell entry; as a source it may only become Perl, PowerShell, Python, Ruby or Shell.
 */
package com.intellij.ml.llm.intentions.conversion.language

object PowerShellLang : PasteConvertLanguage {
  override val predictionName = "powershell"
  override val ideaId = "PowerShell"
  override val displayName = "PowerShell"
  override val extensions = listOf("ps1")
  override val defaultExtension = "ps1"
}
