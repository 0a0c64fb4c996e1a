/*
 * Clipboard payload that holds plain text, exposed through a flavor whose representation class is
 * PasteConvertCopyPasteProcessor.
 */
package com.intellij.ml.llm.conversion.data

import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.ml.llm.intentions.conversion.PasteConvertCopyPasteProcessor

import java.awt.datatransfer.DataFlavor

class PasteRawTextData(val text: String) : TextBlockTransferableData {
  companion object {
    /**
     * Uses the same class and display name as PastePsiFileData's flavor, which gives an equal
     * DataFlavor.
     */
    val DATA_FLAVOR = DataFlavor(PasteConvertCopyPasteProcessor::class.java,
                                 "class: ${PasteConvertCopyPasteProcessor::class.java.simpleName}")
  }

  override fun getFlavor(): DataFlavor = DATA_FLAVOR
}
