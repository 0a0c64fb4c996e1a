/*
 * Failure case of a find-usages result, carrying the function-call error to report back.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

data class FindUsagesError(val message: FunctionCallError) : FindUsagesResult()
