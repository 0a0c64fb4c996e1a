package com.intellij.ml.llm.intentions.chat

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.collectCodeContext
import com.intellij.ml.llm.core.chat.context.ensureSoftTokensLimit
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.ui.AIAssistantChatInput
import com.intellij.model.Pointer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilBase
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * An intention that starts a chat about the selected code (or the element at the caret) with [prompt].
 * `$SELECTION` in the prompt texts stands for the code.
 */
abstract class AbstractChatIntention(private val prompt: Prompt? = null) : IntentionAction {
  class Prompt(val displayPrompt: String, val internalPrompt: String = displayPrompt)

  class RequestDescription(
    val displayText: String,
    val internalText: String,
    val attachments: List<ChatAttachment>,
    val extraItems: List<ChatContextItem>,
    val selectedRange: TextRange,
  )

  override fun startInWriteAction(): Boolean = false

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = editor != null && file != null

  open fun getPrompt(project: Project, intentionTarget: ChatIntentionTarget): Prompt = prompt!!

  abstract fun getChatCreationContext(extraItems: List<ChatContextItem>, sourceFile: PsiFile?, selectionRange: RangeMarker?): ChatCreationContext

  /**
   * False places the prompt into the chat input unsent, so the user can edit it first.
   */
  open fun sendMessageImmediately(): Boolean = true

  open fun getAttachments(codeContext: ChatCodeDescription?, elementToExplain: PsiElement?): List<ChatAttachment> =
    codeContext?.attachments.orEmpty()

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (editor == null || file == null) return
    val selection = editor.selectionModel
    val target: ChatIntentionTarget =
      if (selection.hasSelection()) SelectionTarget(file, TextRange(selection.selectionStart, selection.selectionEnd))
      else PsiElementTarget(PsiUtilBase.getElementAtOffset(file, editor.caretModel.offset))
    val prompt = getPrompt(project, target)
    AIAssistantServiceScope.getScope(project).launch {
      val request = buildRequestDescription(project, editor, file, target, prompt)
      createChatAndSendMessage(project, request, getChatCreationContextFromMessage(editor, file, request))
    }
  }

  suspend fun buildRequestDescription(project: Project, editor: Editor, file: PsiFile, target: ChatIntentionTarget, prompt: Prompt): RequestDescription {
    val code = target.text
    // The code context as the documentation flow collects it (capped at five seconds); the plain code where none comes.
    val codeContext = withTimeoutOrNull(5_000L) { collectCodeContext(project, Pointer.hardPointer(target))?.ensureSoftTokensLimit(project) }
                      ?: ChatCodeDescription(code, code, emptyList())
    return RequestDescription(prompt.displayPrompt.replace("\$SELECTION", code),
                              prompt.internalPrompt.replace("\$SELECTION", code),
                              getAttachments(codeContext, target.selectedElements.firstOrNull()),
                              emptyList(),
                              target.textRange)
  }

  fun getChatCreationContextFromMessage(editor: Editor, file: PsiFile, message: RequestDescription): ChatCreationContext =
    getChatCreationContext(message.extraItems, file, AbstractChatIntentionGetChatCreationContextFromMessageRangeMarkerClosure(file, editor, message)())

  /**
   * Brings up the assistant tool window and places the request into its chat input; it is sent at once unless
   * [sendMessageImmediately] is false.
   */
  open suspend fun createChatAndSendMessage(project: Project, message: RequestDescription, context: ChatCreationContext) {
    AbstractChatIntentionPerformChatActionClosure2x1(project)(AIAssistantServiceScope.getScope(project))
    AIAssistantChatInput.getInstance(project).place(message, context, send = sendMessageImmediately())
  }

  /**
   * The element's first line without comments, cut to [length] characters.
   */
  fun PsiElement.firstLineTrimmedTo(length: Int): String =
    text.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty().trim().take(length)
}
