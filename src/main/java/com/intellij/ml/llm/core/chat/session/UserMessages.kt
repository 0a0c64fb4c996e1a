package com.intellij.ml.llm.core.chat.session

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.messages.impl.UserMessage
import com.intellij.ml.llm.core.models.openai.FormattedString

/**
 * A new message of the user in this chat: [displayText] is shown, [internalText] is sent.
 */
fun ChatSession.createUserMessage(displayText: FormattedString,
                                  internalText: FormattedString = displayText,
                                  attachments: List<ChatAttachment> = emptyList()): UserMessage =
  UserMessage(this, displayText, internalText, attachments)
