/*
 * A read outcome: Success carries labelled contents plus the containing file's URL and
 * modification count, and Error carries a FunctionCallError.
 */
package com.intellij.ml.llm.smartChat.psiSummarization

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

sealed class AIAssistantReadResult {
  data class Success(
    val psiContents: AIAssistantReadContents,
    val containingFileUrl: String,
    val containingFileModificationCount: Long,
  ) : AIAssistantReadResult()

  data class Error(val functionCallError: FunctionCallError) : AIAssistantReadResult()
}
