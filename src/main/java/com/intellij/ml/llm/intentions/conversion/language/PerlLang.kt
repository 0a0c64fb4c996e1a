/*
 * Perl entry; it is in both target sets, so PowerShell and Shell code may become Perl.
 */
package com.intellij.ml.llm.intentions.conversion.language

object PerlLang : PasteConvertLanguage {
  override val predictionName = "perl"
  override val ideaId = "Perl5"
  override val displayName = "Perl"
  override val extensions = listOf("pl")
  override val defaultExtension = "pl"
}
