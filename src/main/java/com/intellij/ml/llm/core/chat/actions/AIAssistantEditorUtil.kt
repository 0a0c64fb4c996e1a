/*
 * Inserts text into an editor, either at the caret or at a given offset, and then reformats the
 * inserted range. Both public methods hand an insertion closure and an anchor column to
 * insertWithAction. That method runs the insertion in one write command and the formatting in a
 * second one, using the text range that the insertion returned.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.codeInsight.editorActions.TypingActionsExtension
import com.intellij.lang.LanguageFormatting
import com.intellij.ml.llm.core.chat.actions.codeSnippet.formatter.AIMessageOnPasteFormattingOptionProvider
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorCopyPasteHelperImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.application

object AIAssistantEditorUtil {
  fun insertAtCaret(project: Project, editor: Editor, textToPaste: String) {
    insertWithAction(project, editor, editor.caretModel.logicalPosition.column) {
      EditorCopyPasteHelperImpl.insertStringAtCaret(editor, textToPaste)
    }
  }

  fun insertAtOffset(project: Project, editor: Editor, textToPaste: String, offset: Int) {
    // The column is read before the insert, at the position where the new text will start, so
    // formatting can align to it.
    val startColumn = editor.offsetToLogicalPosition(offset).column
    insertWithAction(project, editor, startColumn) {
      editor.document.insertString(offset, textToPaste)
      // The range covers exactly the inserted characters: offset 10 with a 5-character text gives
      // 10 to 15.
      TextRange(offset, offset + textToPaste.length)
    }
  }

  private fun insertWithAction(
    project: Project,
    editor: Editor,
    anchorColumn: Int,
    insertAction: Computable<TextRange>
  ) {
    // psiFile may be null. A value from the provider wins over both fallback values.
    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
    // Stronger formatting mode when the language provides a formatter
    val indentOptions = AIMessageOnPasteFormattingOptionProvider.getIndentOption(psiFile)?.toInt() ?:
      if (psiFile != null && LanguageFormatting.INSTANCE.forContext(psiFile) != null)
        3
      else
        2

    val pastedRange = WriteCommandAction.writeCommandAction(project).compute<TextRange, RuntimeException> {
      application.runWriteAction(insertAction)
    }

    // Formatting needs the pasted range, so it runs only after the insert command has finished.
    val typingActionExtension = TypingActionsExtension.findForContext(project, editor)
    WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
      application.runWriteAction(Runnable {
        typingActionExtension.format(
          project,
          editor,
          indentOptions,
          pastedRange.startOffset,
          pastedRange.endOffset,
          anchorColumn,
          true,
        )
      })
    }
  }
}
