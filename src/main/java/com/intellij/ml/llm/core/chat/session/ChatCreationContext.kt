package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import com.intellij.psi.PsiFile

/**
 * What a chat is started from: where ([origin]), by which action (kept for statistics), for which
 * file, and with which context items added up front.
 */
open class ChatCreationContext(
  val origin: ChatOrigin,
  val sourceActionForStatistic: SourceAction,
  val sourceFile: PsiFile? = null,
  val extraItems: List<ChatContextItem> = emptyList(),
)
