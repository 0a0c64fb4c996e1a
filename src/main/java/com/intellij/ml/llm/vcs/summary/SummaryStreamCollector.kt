/*
 * Accumulates streamed LLM output by appending each chunk's content, in arrival order, to a
 * StringBuilder the caller owns.
 */
package com.intellij.ml.llm.vcs.summary

import ai.grazie.model.llm.data.stream.LLMStreamData

import kotlinx.coroutines.flow.FlowCollector

internal class SummaryStreamCollector<T>(private val builder: StringBuilder) : FlowCollector<LLMStreamData> {
  override suspend fun emit(value: LLMStreamData) {
    builder.append(value.content)
  }
}
