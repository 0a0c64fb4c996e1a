package com.intellij.ml.llm.intentions.conversion

import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

/** Convert Current File Intention that does not use icon */
class FileConvertLanguageIntentionWithoutIcon(private val targetLanguage: PasteConvertLanguage) : FileConvertLanguageIntention() {
  /**
   * Same fixed-target behaviour as the icon variant, for targets that have no icon.
   */
  override fun getTargetLanguage(): PasteConvertLanguage = targetLanguage
}
