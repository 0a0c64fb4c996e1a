/*
 * Binds a fixed target language and icon to the file conversion intention, and returns that same
 * icon through Iconable whatever flags are requested.
 */
package com.intellij.ml.llm.intentions.conversion

import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage
import com.intellij.openapi.util.Iconable

import javax.swing.Icon

/** Convert Current File Intention */
class FileConvertLanguageIntentionWithIcon(private val targetLanguage: PasteConvertLanguage, private val icon: Icon) : FileConvertLanguageIntention(), Iconable {
  override fun getTargetLanguage(): PasteConvertLanguage = targetLanguage

  override fun getIcon(flags: Int): Icon = icon
}
