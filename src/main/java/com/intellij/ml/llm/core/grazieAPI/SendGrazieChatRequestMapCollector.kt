/*
 * Wraps each incoming string in an LLMStreamText and emits it to the downstream collector
 * one-to-one, in arrival order.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.llm.data.stream.LLMStreamText

import kotlinx.coroutines.flow.FlowCollector

class SendGrazieChatRequestMapCollector(
  private val downstream: FlowCollector<LLMStreamText>
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    downstream.emit(LLMStreamText(value))
  }
}
