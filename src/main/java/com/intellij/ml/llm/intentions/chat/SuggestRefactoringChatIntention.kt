/*
 * Defines the refactoring chat intention: it runs the base intention flow with the refactoring
 * prompt, supplies menu and family labels, and opens the chat with a selection-based context
 * tagged with a custom-intention origin and the refactor source action. It is offered only where
 * the base check passes, the editor's document is writable and the IDE is not running as a remote
 * development host.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.idea.AppMode
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatCreationContextWithSelection
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Represents an intention to suggest an ML-based refactoring for selected element.
 */
class SuggestRefactoringChatIntention : AbstractChatIntention(
  prompt = RefactorCodePromptBuilder.build()
) {

  override fun getText(): String {
    return LLMBundle.message("intentions.chat.refactor.code.name")
  }

  override fun getFamilyName(): String {
    return LLMBundle.message("intention.category.small.on.selected.code")
  }

  override fun getChatCreationContext(
    extraItems: List<ChatContextItem>,
    sourceFile: PsiFile?,
    selectionRange: RangeMarker?,
  ): ChatCreationContext = ChatCreationContextWithSelection(
    origin = ChatOrigin.CustomIntention,
    sourceActionForStatistic = ChatSessionStorage.SourceAction.REFACTOR_THIS,
    sourceFile = sourceFile,
    selectionRange = selectionRange
  )

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    val suggestedAvailable = super.isAvailable(project, editor, file)
    // A null editor or document makes the comparison false, so the intention is hidden when there
    // is no editor.
    return suggestedAvailable && editor?.document?.isWritable == true && !AppMode.isRemoteDevHost()
  }
}
