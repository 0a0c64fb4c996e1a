/*
 * Supplies chat context for a Go code selection. Inside one read action, it resolves the target,
 * rejects files that are not Go, and wraps the text in a go markdown snippet for display. The
 * internal text is that same snippet when it fits in 3000 tokens. Otherwise it is the selected
 * elements, stripped of comments and blank lines, joined by newlines and trimmed to 3000 tokens.
 * Related code attachments are collected afterwards from the same pointer, and all three parts go
 * into ChatCodeDescription.
 */
package com.intellij.ml.llm.go.context

import com.goide.GoLanguage
import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.textWithoutCommentsAndBlankLines
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project

class GoCodeContextProvider : CodeContextProvider {
  override suspend fun collectCodeContext(
    project: Project,
    pointer: Pointer<out ChatIntentionTarget>,
  ): ChatCodeDescription? {
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()

    val (displayText, internalText) = readAction {
      // A null from this lambda makes the whole method return null, so no attachments are
      // collected for a stale or non-Go target.
      val chatIntentionTarget = pointer.dereference() ?: return@readAction null
      if (chatIntentionTarget.file.language !is GoLanguage) return@readAction null
      val displayText = wrapCodeIntoMarkdownSnippet("go", chatIntentionTarget.text)
      val internalText =
        if (tokenizer.count(displayText) <= ATTACHMENT_TEXT_LIMIT) {
          displayText
        }
        else {
          // The trim is applied to the raw joined code, before the fence is added.
          wrapCodeIntoMarkdownSnippet("go", tokenizer.trim(chatIntentionTarget.selectedElements.joinToString("\n") { it.textWithoutCommentsAndBlankLines }, ATTACHMENT_TEXT_LIMIT))
        }
      displayText to internalText
    } ?: return null

    // Runs after the read action has ended, and takes the pointer rather than the resolved target.
    val contextAttachments = CodeDependencyCollector.collectRelatedCodeAttachments(pointer)

    return ChatCodeDescription(
      displayText,
      internalText,
      contextAttachments,
    )
  }
}
