package com.intellij.ml.llm.core.chat.session

/**
 * Marker for chat kinds.
 */
interface ChatKind
