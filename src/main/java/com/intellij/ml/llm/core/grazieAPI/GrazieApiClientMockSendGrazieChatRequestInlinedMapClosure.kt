/*
 * Presents a Flow of strings as a Flow of LLMStreamText: collecting it collects the upstream and
 * routes each string through SendGrazieChatRequestMapCollector, so nothing runs before collection.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.llm.data.stream.LLMStreamText

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GrazieApiClientMockSendGrazieChatRequestInlinedMapClosure(
  private val upstream: Flow<String>
) : Flow<LLMStreamText> {
  override suspend fun collect(collector: FlowCollector<LLMStreamText>) {
    upstream.collect(SendGrazieChatRequestMapCollector(collector))
  }
}
