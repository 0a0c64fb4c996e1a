package com.intellij.ml.llm.python.ultimate.smartChat.django

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

/**
 * Reported when the project has no Django model of the asked name.
 */
class DjangoModelNotFoundError(text: String) : FunctionCallError(text)
