/*
 * Explanation requests run through the inherited chat flow: invoke puts the selected or caret code
 * in place of $SELECTION in the fixed prompt and builds the chat context from this class. The
 * message is then sent at once, since sendMessageImmediately is not overridden.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.session.ChatCreationContextWithSelection
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.openapi.editor.RangeMarker
import com.intellij.psi.PsiFile

/**
 * Asks the assistant to explain the selected code.
 */
class ExplainCodeChatIntention : AbstractChatIntention(
  Prompt("Explain the following code:\n\$SELECTION")
) {
  override fun getText(): String = LLMBundle.message("intentions.chat.explain.code.name")

  override fun getFamilyName(): String = LLMBundle.message("intention.category.small.on.selected.code")

  /**
   * extraItems is ignored here, so the source file and the selection marker are the only context
   * handed to the chat besides the explain-code statistics tag.
   */
  override fun getChatCreationContext(extraItems: List<ChatContextItem>, sourceFile: PsiFile?, selectionRange: RangeMarker?): ChatCreationContext =
    ChatCreationContextWithSelection(
      origin = ChatOrigin.CustomIntention,
      sourceActionForStatistic = ChatSessionStorage.SourceAction.EXPLAIN_CODE_INTENTION,
      sourceFile = sourceFile,
      selectionRange = selectionRange
    )
}
