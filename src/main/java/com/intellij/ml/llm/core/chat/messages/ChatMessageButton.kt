package com.intellij.ml.llm.core.chat.messages

import org.jetbrains.annotations.Nls

/**
 * A custom button shown under a chat message; [onClick] runs when it is pressed.
 */
open class ChatMessageButton(val text: @Nls String, val onClick: () -> Unit)
