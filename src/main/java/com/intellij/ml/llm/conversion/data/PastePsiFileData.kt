/*
 * Clipboard payload that carries a copied file's language, optional extension, path and text,
 * tagged with a flavor whose representation class is PasteConvertCopyPasteProcessor.
 */
package com.intellij.ml.llm.conversion.data

import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.lang.Language
import com.intellij.ml.llm.intentions.conversion.PasteConvertCopyPasteProcessor

import java.awt.datatransfer.DataFlavor

class PastePsiFileData(
  val language: Language,
  val extension: String?,
  val path: String,
  val text: String,
) : TextBlockTransferableData {
  companion object {
    /**
     * Built from the same class and display name as PasteRawTextData.DATA_FLAVOR, so the two
     * flavors compare equal under DataFlavor equality.
     */
    val DATA_FLAVOR = DataFlavor(PasteConvertCopyPasteProcessor::class.java,
                                 "class: ${PasteConvertCopyPasteProcessor::class.java.simpleName}")
  }

  override fun getFlavor(): DataFlavor = DATA_FLAVOR
}
