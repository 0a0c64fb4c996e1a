package com.intellij.ml.llm.core.chat.context

/**
 * A context that is used to predict behaviour of the chat, and is NOT supposed to be shown as a part of the export of the dialog
 */
interface BehaviourChatContext
