/*
 * Adds an optional editor range marker for a selection to the chat creation context. Origin,
 * statistics action, source file and extra items pass unchanged to ChatCreationContext; the file
 * and the range default to null.
 */
package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import com.intellij.openapi.editor.RangeMarker
import com.intellij.psi.PsiFile

class ChatCreationContextWithSelection(
  origin: ChatOrigin,
  sourceActionForStatistic: SourceAction,
  sourceFile: PsiFile? = null,
  extraItems: List<ChatContextItem> = emptyList(),
  val selectionRange: RangeMarker? = null
) : ChatCreationContext(origin, sourceActionForStatistic, sourceFile, extraItems)
