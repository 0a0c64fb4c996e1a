/*
 * Lets the user, when the caret is in a comment, ask a language model for code under that comment
 * and streams the answer into the editor. The public invoke finds the comment, and a per-language
 * support bean supplies the surrounding context, indentation, an end-of-completion comment and an
 * example. A coroutine then builds the prompt and sends it with a streaming consumer. That
 * consumer is given this intention, so it can reach the registered listeners and insertStreaming,
 * and it shares state, suggestion and insertion offset with the sender through atomic references
 * and a builder.
 */
package com.intellij.ml.llm.intentions.internal.editor

import ai.grazie.model.llm.chat.LLMChatRole

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.LLMCodeCompletionUnderCommentSupportBean
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.models.sendCompletionChatRequest
import com.intellij.ml.llm.core.models.openai.AiChatMessage
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.ml.llm.core.models.openai.injectItem
import com.intellij.ml.llm.core.promptlog.CodeSnippet
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilBase
import com.intellij.refactoring.suggested.endOffset

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.launch

class CodeCompletionUnderCommentIntention : IntentionAction {
  /**
   * Every write command gets this group id, so the streamed insertions share one undo group.
   */
  internal val writeActionGroupId = "python.add.type.annotations.write.action"

  override fun startInWriteAction(): Boolean = false
  override fun getFamilyName(): String = LLMBundle.message("intention.category.small.code.completion")
  override fun getText(): String = LLMBundle.message("intentions.code.completion.under.comment.name")

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    // The intention is only offered while the internal registry flag is on.
    if(!Registry.`is`("llm.is.internal")) return false
    return editor != null && file != null
  }

  internal var onStreamingStartedListeners: MutableList<() -> Unit> = mutableListOf()

  fun addOnStreamingStartedListener(listener: () -> Unit) {
    onStreamingStartedListeners.add(listener)
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    // The check is repeated because invoke can be called without isAvailable having been checked
    // first.
    if (!isAvailable(project, editor, file)) return
    if (editor == null || file == null) return
    val comment = getCommentToCompleteUnder(editor) ?: return
    invoke(project, editor, comment)
  }

  fun invoke(project: Project, editor: Editor, comment: PsiComment) {
    // Languages with no registered support bean are silently skipped.
    val support = LLMCodeCompletionUnderCommentSupportBean.forLanguage(comment.language) ?: return

    val context = support.getContextInfo(comment)

    val elementIndent = support.getElementIndent(comment)
    // This is the indent relative to the context text, for example "        " after "    " gives "
    // ". If the context indent is not found, the whole element indent is used.
    val newLineIndent = elementIndent.substringAfter(context.indent)
    val positionComment = comment.text
    val exampleText = support.getEndCommentText()
    // Streaming insertion begins right after the comment's last character.
    val newLineWithIndentOffset = comment.endOffset
    val exampleCommentCodeText = support.getExampleText()
    val filePath = comment.containingFile.viewProvider.virtualFile.path

    AIAssistantServiceScope.getScope(project).launch {
      withBackgroundProgress(project, LLMBundle.message("intentions.request.background.process.title")) {
        // replace acts on every occurrence of the comment text in the context. Each one gets a
        // blank line and the indented end-of-completion comment after it, which shows the model
        // where its code must stop.
        val codeWithExampleCommentStyle = context.internalText
          .replace(positionComment, "${positionComment}\n\n${newLineIndent}${exampleText}")

        val codeSnippet = CodeSnippet(codeWithExampleCommentStyle,
                                      filePath)
        // {0} is replaced by the code snippet
        val requestText = """
Complete code strictly between TODO comment and the end of completion comment
You MUST NOT add code not between this comments and MUST NOT change comments text

$exampleCommentCodeText
```
{0}
```
          """.trimIndent().injectItem(codeSnippet)

        indeterminateStep {
          startStreamingCompletion(requestText, project, editor, positionComment, exampleText, newLineWithIndentOffset, newLineIndent)
        }
      }
    }
  }

  private suspend fun startStreamingCompletion(instruction: FormattedString, project: Project, editor: Editor, positionComment: String,
                                       endCommentText: String,
                                       newLineWithIndentOffset: Int, newLineIndent: String) {
    // The consumer holds these three objects and moves the state from WAITING_TO_START onward as
    // chunks arrive.
    val streamingState = AtomicReference<StreamingState?>(StreamingState.WAITING_TO_START)
    val suggestion = StringBuilder()
    // The offset is kept in an atomic reference so the consumer can advance it after each inserted
    // chunk.
    val endOffset = AtomicReference<Int?>(newLineWithIndentOffset)
    val consumer = StreamingCompletionConsumer(project, this, suggestion, streamingState, positionComment, endOffset, editor,
                                                    newLineIndent, endCommentText)
    val userMessage = AiChatMessage(LLMChatRole.User, instruction)
    sendCompletionChatRequest(
      project,
      userMessage,
      "",
      consumer = consumer,
    )
  }

  internal enum class StreamingState {
    WAITING_TO_START,
    IN_PROGRESS,
    FINISHED
  }

  internal fun insertStreaming(project: Project, suggestion: String, document: Document, newLineIndent: String,
                               endOffset: Int): Int {
    // Every newline in a chunk is followed by the indent so that continuation lines line up. For
    // example, "a\nb" with indent "  " becomes "a\n  b", and the method returns 5.
    val cleanedText = suggestion.replace("\n", "\n${newLineIndent}")
    val task = Runnable {
      // An empty chunk causes no write, and the returned length is 0.
      if (cleanedText.isEmpty()) {
        return@Runnable
      }
      document.insertString(endOffset, cleanedText)
      // Committing keeps the PSI in step with the document after each chunk.
      PsiDocumentManager.getInstance(project).commitDocument(document)
    }

    WriteCommandAction.runWriteCommandAction(project,LLMBundle.message("intentions.write.documentation.write.action.name"), writeActionGroupId, task)
    return cleanedText.length
  }

  private fun getCommentToCompleteUnder(editor: Editor): PsiComment? {
    // The caret element is used when it is a comment itself. Otherwise the nearest enclosing
    // comment is used, or null if there is none.
    val element = PsiUtilBase.getElementAtCaret(editor)
    if (element is PsiComment) {
      return element
    }
    return PsiTreeUtil.getParentOfType(element, PsiComment::class.java)
  }
}
