package com.intellij.ml.llm.core.chat.parts

import com.intellij.ml.llm.core.chat.messages.ChatMessage

/**
 * A message piece whose text grows while the answer streams in; subclasses read each new text in
 * [onContentChanged].
 */
abstract class AbstractMessagePart(override val message: ChatMessage) : MessagePart {
  final override var textContent: String = ""
    private set

  fun setContent(content: String) {
    if (content == textContent) return
    textContent = content
    onContentChanged(content)
  }

  protected open fun onContentChanged(content: String) {}
}
