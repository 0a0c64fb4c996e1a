/*
 * Builds a chunk handler that re-emits text pairs and returns true once a chunk carries a non-null
 * second string.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private fun textChunkTransform(first: Ref.BooleanRef): suspend FlowCollector<Pair<String, String?>>.(chunk: Pair<String, String?>) -> Boolean =
    { chunk: Pair<String, String?> ->
        val update = chunk.second
        if (first.element) {
            // Clearing the shared flag lets only the first chunk take this branch, sent with its
            // first string in both slots.
            first.element = false
            emit(chunk.first to chunk.first)
        } else if (update != null) {
            emit(chunk)
        }

        // Proactively close the flow once receive a final package
        update != null
    }
