/*
 * Carries the copied file's language through the clipboard under a custom DataFlavor. A later
 * paste into the assistant input can then tag its code fence with that language.
 */
package com.intellij.ml.llm.core.chat.services.paste

import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.lang.Language

import java.awt.datatransfer.DataFlavor

class AIAssistantPasteData(val language: Language) : TextBlockTransferableData {
  override fun getFlavor(): DataFlavor = DATA_FLAVOR
  companion object {
    val DATA_FLAVOR =
      DataFlavor(CodeSnippetCopyPastePostProcessor::class.java, "class: ConvertJavaCopyPasteProcessor")
  }
}
