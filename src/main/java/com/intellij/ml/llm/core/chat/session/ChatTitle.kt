package com.intellij.ml.llm.core.chat.session

/**
 * The title shown for a chat; [isCustom] tells a title that was set for the chat from a generated
 * or default one, so that a custom title is kept.
 */
data class ChatTitle(val text: String, val isCustom: Boolean = false)
