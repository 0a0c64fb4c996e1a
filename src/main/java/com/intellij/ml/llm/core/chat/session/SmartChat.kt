package com.intellij.ml.llm.core.chat.session

/**
 * The chat kind in which the assistant may call the smart chat functions the prompt names.
 */
object SmartChat : ChatKind
