/*
 * Holds a module-wide logger and a shared function-call timeout constant.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import com.intellij.openapi.diagnostic.Logger

internal val logger = Logger.getInstance(FunctionCallResult::class.java)

internal const val FUNCTION_CALL_TIMEOUT: Long = 30000
