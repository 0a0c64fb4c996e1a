/*
 * Turns the element info and the intention target into the code shown in chat and the context
 * attachments sent with it. The target pointer and all three element pointers must still resolve,
 * otherwise null is returned. Each piece of code is wrapped as a markdown snippet tagged with the
 * language string.
 */
package com.intellij.ml.llm.cpp

import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachment
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.ml.llm.intentions.chat.SelectionTarget
import com.intellij.model.Pointer

internal class CLionCodeContextProviderCollectCodeContextClosure3(
  private val pointer: Pointer<out ChatIntentionTarget>,
  private val elementInfo: CLionCodeContextProvider.LLMCppElementInfo,
  private val provider: CLionCodeContextProvider,
  private val defaultContextAttachments: List<RelatedCodeChatAttachment>,
)
  : () -> ChatCodeDescription? {
  override fun invoke(): ChatCodeDescription? {
    val target = pointer.dereference() ?: return null
    val langString = elementInfo.langString
    val statementElement = elementInfo.statementElement.element ?: return null
    val globalContextElement = elementInfo.globalContextElement.element ?: return null
    val globalContextElementDecl = elementInfo.globalContextElementDecl.element ?: return null
    // Cases are checked in order, so a selection wins even when the statement and the global
    // element are the same element.
    return when {
      // For a selection, the selected text is what gets displayed, and the enclosing declaration
      // is attached as parent context.
      target is SelectionTarget -> {
        val displayCode = wrapCodeIntoMarkdownSnippet(langString, target.text)
        val parentContextItem = listOf(
          provider.createParentContextAttachment(wrapCodeIntoMarkdownSnippet(langString, globalContextElementDecl.text))
        )
        ChatCodeDescription(displayCode, displayCode, parentContextItem + defaultContextAttachments)
      }
      // This is an identity check. When the statement is itself the global holder, the whole
      // declaration is displayed and no parent attachment is added, because that attachment would
      // repeat the displayed code.
      globalContextElement === statementElement -> {
        val displayCode = wrapCodeIntoMarkdownSnippet(langString, globalContextElementDecl.text)
        ChatCodeDescription(displayCode, displayCode, defaultContextAttachments)
      }
      else -> {
        // Otherwise only the enclosing statement is displayed. The declaration, which may be the
        // whole file, is placed as parent context ahead of the default attachments.
        val displayCode = wrapCodeIntoMarkdownSnippet(langString, statementElement.text)
        val parentContextItem = listOf(
          provider.createParentContextAttachment(wrapCodeIntoMarkdownSnippet(langString, globalContextElementDecl.text))
        )
        ChatCodeDescription(displayCode, displayCode, parentContextItem + defaultContextAttachments)
      }
    }
  }
}
