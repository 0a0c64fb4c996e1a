package com.intellij.ml.llm.core.chat.session

/**
 * The plain chat kind: a user message answered by the assistant.
 */
object SimpleChat : ChatKind
