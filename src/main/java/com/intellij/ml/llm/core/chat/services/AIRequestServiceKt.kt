/*
 * Holds a file-private logger keyed to AIRequestService, so only code in this file can use it.
 */
package com.intellij.ml.llm.core.chat.services

import com.intellij.openapi.diagnostic.logger

private val logger = logger<AIRequestService>()
