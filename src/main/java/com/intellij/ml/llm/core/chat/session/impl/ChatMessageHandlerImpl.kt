package com.intellij.ml.llm.core.chat.session.impl

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

/**
 * Keyed by FunctionCallResult, so this file's messages share that class's log category.
 */
val logger: Logger = logger<FunctionCallResult>()
