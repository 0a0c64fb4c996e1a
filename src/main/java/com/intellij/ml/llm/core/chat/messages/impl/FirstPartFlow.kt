/*
 * Adapts a flow of string pairs into a flow of only each pair's first string, ignoring the second.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FirstPartFlow(private val flow: Flow<Pair<String, String?>>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect { (full, _) -> collector.emit(full) }
    }
}
