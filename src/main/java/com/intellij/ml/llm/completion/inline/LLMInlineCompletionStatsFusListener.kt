/*
 * On every completion finish, successful or failed, passes the context's collected StatData to
 * both stats collectors, and skips contexts that were never started.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.project.Project

class LLMInlineCompletionStatsFusListener(val project: Project): LLMInlineCompletionListener {
  override fun finished(context: InlineCodeCompletionContext, th: Throwable?) {
    LLMInlineCompletionStats.getStats(context)?.let {
      LLMInlineCompletionFusStatsCollector.logStats(project, it)
      LLMInlineCompletionLLMCStatsCollector.logStats(project, it)
    }
  }
}
