/*
 * Defines an internal logger keyed to ChatBisonRequestExecutor's class, used for its prompt check.
 */
@file:JvmName("ChatBisonRequestExecutorKt")

package com.intellij.ml.llm.completion.inline.requests

import com.intellij.openapi.diagnostic.Logger

internal val logger = Logger.getInstance(ChatBisonRequestExecutor::class.java)
