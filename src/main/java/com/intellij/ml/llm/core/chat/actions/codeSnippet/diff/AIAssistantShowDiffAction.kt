/*
 * Offers a chat-toolbar control that either writes a code snippet straight into the source
 * selection or previews it as a diff against the source file. The action does nothing when
 * invoked. createCustomComponent returns a button whose state follows the presentation, and the
 * handler classes in this package call replaceSelectedText or createDiffRequest with the data
 * context of the toolbar that holds it. Both paths find the same project, snippet text, session
 * selection and target file. They then use updateSelectedText, which replaces, commits and
 * reformats inside a write command: on the real document when applying, and on a PSI copy for the
 * diff.
 */
package com.intellij.ml.llm.core.chat.actions.codeSnippet.diff

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.util.DiffUserDataKeys
import com.intellij.diff.util.Side
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.actions.AIAssistantChatActionsUtil
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.messages.ChatMessageAuthor
import com.intellij.ml.llm.core.chat.session.ChatCreationContextWithSelection
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.diff.AIDiffRequest
import com.intellij.ml.llm.core.statistics.StatisticsIdeActivities
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import javax.swing.JComponent

class AIAssistantShowDiffAction : DumbAwareAction(), CustomComponentAction {

  override fun actionPerformed(e: AnActionEvent) {
    // the work is done by the custom component's own actions
  }

  /**
   * update only reads the data context and a registry flag, so it can run on the background
   * thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {

    val optionButton = ShowDiffOptionButton(this)

    // mirror the presentation state onto the button and its action
    presentation.addPropertyChangeListener {
      // Enabled state is set on both the button and its Swing action, so a disabled presentation
      // also stops the action from firing.
      when (it.propertyName) {
        Presentation.PROP_VISIBLE -> optionButton.isVisible = it.newValue as Boolean
        Presentation.PROP_ENABLED -> {
          optionButton.isEnabled = it.newValue as Boolean
          optionButton.action.isEnabled = it.newValue as Boolean
        }
      }
    }

    return optionButton
  }

  /**
   * Returns silently if any of these is missing: project, context editor, focused file editor,
   * chat session, or a selection-based creation context. The context editor supplies the text, and
   * the focused file editor supplies fallbacks for the file and range.
   */
  fun replaceSelectedText(dataContext: DataContext) {
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
    val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
    val selectedTextEditor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
    val textToPaste = getTextToPaste(editor)

    val currentSession = dataContext.getData(ChatSession.currentSession) ?: return
    val selection = currentSession.creationContext as? ChatCreationContextWithSelection ?: return

    // When the session has no source file, the PSI file of the focused editor's document is used
    // instead.
    val selectionFile = currentSession.creationContext.sourceFile ?: (PsiDocumentManager.getInstance(project).getPsiFile(selectedTextEditor.document) ?: return)
    val originalDocument = selectionFile.viewProvider.document
    // Without a stored range, the focused editor's current selection is used. With nothing
    // selected, start equals end at the caret (for example 40..40), so the text is inserted rather
    // than replacing anything.
    val selectionRange = selection.selectionRange ?: TextRange(selectedTextEditor.selectionModel.selectionStart, selectedTextEditor.selectionModel.selectionEnd)

    // The !! throws if the file's view provider has no document.
    updateSelectedText(selectionRange, project, originalDocument!!, textToPaste, selectionFile)
  }

  private fun updateSelectedText(
    selectionRange: Segment,
    project: Project,
    documentToModify: Document,
    textToPaste: String,
    selectionFile: PsiFile,
  ) {
    // Replace, commit and reformat run as one write command, so they form a single undoable step.
    WriteCommandAction.writeCommandAction(project).run<Throwable> {
      documentToModify.replaceString(selectionRange.startOffset, selectionRange.endOffset, textToPaste)

      // CodeStyleManager works on PSI, so the document must be committed first, or the reformat
      // would see the old text.
      PsiDocumentManager.getInstance(project).commitDocument(documentToModify)

      // The old end offset is stale after the replace, so the range is rebuilt from the start plus
      // the pasted length: start 100 and a 25-character paste give 100..125.
      val reformatRange = TextRange(selectionRange.startOffset, selectionRange.startOffset + textToPaste.length)
      CodeStyleManager.getInstance(project).reformatText(selectionFile, listOf(reformatRange))
    }
  }

  /**
   * Builds a diff with the file's own content on the left and a copy with the snippet applied on
   * the right. Returns null under the same missing-data conditions as replaceSelectedText.
   */
  fun createDiffRequest(dataContext: DataContext, activity: StatisticsIdeActivities): AIDiffRequest? {
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return null
    val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return null
    val selectedTextEditor = FileEditorManager.getInstance(project).selectedTextEditor ?: return null
    val textToPaste = getTextToPaste(editor)

    val currentSession = dataContext.getData(ChatSession.currentSession) ?: return null

    val selection = currentSession.creationContext as? ChatCreationContextWithSelection ?: return null

    val selectionFile = currentSession.creationContext.sourceFile
                        ?: (PsiDocumentManager.getInstance(project).getPsiFile(selectedTextEditor.document) ?: return null)
    val fileType = selectionFile.fileType
    val originalDocument = selectionFile.viewProvider.document!!

    // The edit is made on a PSI copy, so the real file and its document stay unchanged while the
    // preview is built.
    val refactoredFileClone = selectionFile.copy() as PsiFile
    val refactoredDocument = refactoredFileClone.viewProvider.document!!

    val contentFactory = DiffContentFactory.getInstance()
    // The left side comes from the live virtual file, and the right side from the edited copy's
    // text.
    val usersContent = contentFactory.create(project, selectionFile.virtualFile)

    val selectionRange = selection.selectionRange ?: TextRange(selectedTextEditor.selectionModel.selectionStart, selectedTextEditor.selectionModel.selectionEnd)

    updateSelectedText(selectionRange, project, refactoredDocument, textToPaste, refactoredFileClone)

    // Passing the original file type keeps syntax highlighting on the plain-text right side.
    val refactoredContent = contentFactory.create(project, refactoredDocument.text, fileType)

    val request = AIDiffRequest(
      LLMBundle.message("intentions.chat.refactor.code.diff.title"),
      usersContent,
      refactoredContent,
      LLMBundle.message("intentions.chat.refactor.code.diff.users"),
      LLMBundle.message("intentions.chat.refactor.code.diff.refactored"),
      activity
    )

    // The line is zero-based, taken from the original document, so the diff opens scrolled to
    // where the selection starts on the left side.
    val currentLine = originalDocument.getLineNumber(selectionRange.startOffset)
    request.putUserData(DiffUserDataKeys.SCROLL_TO_LINE, Pair.create(Side.LEFT, currentLine))
    return request
  }

  /**
   * Uses the selected part of the editor if there is one, otherwise the whole text with trailing
   * whitespace removed; for example, "foo()\n\n" becomes "foo()".
   */
  private fun getTextToPaste(editor: Editor): String {
    return editor.selectionModel.takeIf { it.hasSelection() }?.selectedText ?: editor.document.text.trimEnd()
  }

  /**
   * Hides the action when the registry flag is off, when the message was written by the user, or
   * when the session did not come from REFACTOR_THIS. Otherwise, selection-dependent state is
   * delegated to the shared utility.
   */
  override fun update(e: AnActionEvent) {
    if (!Registry.`is`("llm.action.refactoring.showdiff")) {
      e.presentation.isEnabledAndVisible = false
      return
    }

    val message = e.dataContext.getData(ChatMessage.key)
    if (message?.author == ChatMessageAuthor.User) {
      e.presentation.isEnabledAndVisible = false
      return
    }

    // With no session in context, the presentation is left as it already was.
    val currentSession = e.dataContext.getData(ChatSession.currentSession) ?: return
    val sourceAction = currentSession.creationContext.sourceActionForStatistic

    if (sourceAction != ChatSessionStorage.SourceAction.REFACTOR_THIS) {
      e.presentation.isEnabledAndVisible = false
      return
    }

    AIAssistantChatActionsUtil.updateSelectionDependentAction(e)
  }
}
