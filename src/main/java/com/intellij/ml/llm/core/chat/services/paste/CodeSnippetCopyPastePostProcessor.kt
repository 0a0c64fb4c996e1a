/*
 * Wraps code pasted into the AI assistant input in markdown backticks. Copying from any other
 * editor records the source language as transferable data. On paste into the assistant input,
 * multi-line text gets a fenced block tagged with that language and single-line text gets inline
 * ticks, unless the caret already sits inside a code fence. The tick length is stored in editor
 * user data under TICKS_LEN_KEY for the caret mover that runs after the paste.
 */
package com.intellij.ml.llm.core.chat.services.paste

import com.intellij.codeInsight.editorActions.CopyPastePostProcessor
import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.ml.llm.core.statistics.fus.AIAssistantChatEventLogger
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parents

import java.awt.datatransfer.Transferable

class CodeSnippetCopyPastePostProcessor : CopyPastePostProcessor<TextBlockTransferableData>() {

  /**
   * Text copied from the assistant input itself carries no data, so pasting it back is never
   * re-wrapped.
   */
  override fun collectTransferableData(file: PsiFile, editor: Editor, startOffsets: IntArray, endOffsets: IntArray): List<TextBlockTransferableData> =
    if (editor.isAIAssistInput) mutableListOf()
    else mutableListOf(AIAssistantPasteData(file.language))

  @Suppress("OVERRIDE_DEPRECATION")
  override fun extractTransferableData(content: Transferable): MutableList<TextBlockTransferableData> {
    return try {
      if (content.isDataFlavorSupported(AIAssistantPasteData.DATA_FLAVOR))
        mutableListOf(content.getTransferData(AIAssistantPasteData.DATA_FLAVOR) as TextBlockTransferableData)
      else mutableListOf()
    }
    catch (t: Throwable) {
      // ControlFlowException is rethrown because the platform uses it to control flow. Any other
      // failure just means there is no data to use.
      if (t is ControlFlowException) {
        throw t
      }
      mutableListOf()
    }
  }

  override fun processTransferableData(project: Project, editor: Editor, bounds: RangeMarker, caretOffset: Int, indented: Ref<in Boolean>, values: List<TextBlockTransferableData>) {
    // single() throws unless exactly one value arrives. The cast relies on this processor's own
    // data being the only value.
    val data = values.single() as AIAssistantPasteData
    if (!editor.isAIAssistInput) return

    // The insertion is logged before the code-fence check, so it counts even when no ticks are
    // added.
    AIAssistantChatEventLogger.logCodeInserted(project)

    val document = editor.document
    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document)
    val currentNode = psiFile?.findElementAt(caretOffset)?.parents(false)
    // If any ancestor of the element at the caret is a markdown code fence, the paste is left as
    // is.
    if (currentNode?.any {
        it.node.elementType.debugName == "Markdown:CODE_FENCE"
      } == true) return // already pasted within code fence
    val pastedText = document.getText(bounds.textRange)

    val hasLineBreaks = pastedText.contains('\n')
    val ticks = if (hasLineBreaks) "```" else "`"
    // The tick length is stored before inserting so the caret mover can step past the closing
    // ticks.
    editor.putUserData(TICKS_LEN_KEY, ticks.length)
    WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
      if (hasLineBreaks) {
        // Inserting at the start shifts the range marker, so endOffset, read afterwards, still
        // marks the end of the pasted text. For example, "a\nb" with language id "JAVA" becomes
        // "\n```java\na\nb\n```\n".
        editor.document.insertString(bounds.startOffset, "\n$ticks${data.language.id.lowercase()}\n")
        editor.document.insertString(bounds.endOffset, "\n$ticks\n")
      }
      else {
        // Single-line text such as foo becomes `foo`.
        editor.document.insertString(bounds.startOffset, ticks)
        editor.document.insertString(bounds.endOffset, ticks)
      }
    }
  }
}
