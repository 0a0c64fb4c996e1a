/*
 * Sends a chat body to Grazie for one prompt id, in one of two modes picked by whether a consumer
 * is given. Without one, all streamed chunks are joined into a single GrazieResponse; with one,
 * each chunk goes to the consumer as an LLMResponseChoice, null is returned, and the consumer's
 * finish listener cancels the streaming. sendSync blocks the thread or launches into the given
 * scope; send does either inside the caller's coroutine.
 */
package com.intellij.ml.llm.core.models.grazie

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.prompt.LLMPromptID

import com.intellij.ml.llm.core.grazieAPI.sendGrazieChatRequest
import com.intellij.ml.llm.core.models.requestResponse.LLMBaseRequest
import com.intellij.ml.llm.core.models.requestResponse.LLMBaseResponse
import com.intellij.ml.llm.core.models.requestResponse.LLMResponseChoice
import com.intellij.ml.llm.core.models.requestResponse.LLMStreamingRequestConsumer
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

import kotlin.coroutines.coroutineContext

class GrazieChatRequest(
    private val project: Project,
    private val promptId: LLMPromptID,
    val consumer: LLMStreamingRequestConsumer?,
    val scope: CoroutineScope,
    val llmChat: LLMChat,
) : LLMBaseRequest<LLMChat>(llmChat) {

    override fun sendSync(): LLMBaseResponse? {
        return if (consumer == null) {
            // Sync call
            runBlockingCancellable {
                val respFlow = sendGrazieChatRequest(project, promptId, body)
                // Chunks are joined in arrival order with no separator, e.g. "Hel" and "lo" give
                // "Hello"; a null flow makes the block yield null, so no GrazieResponse is built.
                val result = respFlow?.toList()?.joinToString(separator = "") { it.content } ?: return@runBlockingCancellable null
                result
            }?.let { GrazieResponse(it) }
        }
        else {
            // Async call
            // Start coroutine inside the given scope so it keeps running after this call returns
            val job = scope.launch {
                // A null flow ends the coroutine without any call to the consumer.
                val respFlow = sendGrazieChatRequest(project, promptId, body) ?: return@launch
                respFlow.collect { item ->
                    val choice = LLMResponseChoice(item.content)

                    consumer.run(choice)
                }
            }

            consumer.addFinishListener {
                job.cancel()
                // Cancels the whole caller-supplied scope, not only this job, so other coroutines
                // running in it stop too.
                scope.cancel()
            }

            // Returns at once; results reach the caller only through the consumer.
            null
        }
    }

    override suspend fun send(): LLMBaseResponse? {
        return if (consumer == null) {
            // Sync call
            val respFlow = sendGrazieChatRequest(project, promptId, body)
            // Same joining as the blocking path; a null flow returns null instead of an empty
            // response.
            val result = respFlow?.toList()?.joinToString(separator = "") { it.content } ?: return null
            GrazieResponse(result)
        }
        else {
            // Async call
            // Taken before the request, so a finish while the reply streams cancels the caller's
            // job and ends the collection.
            val job = coroutineContext.job
            consumer.addFinishListener {
                job.cancel()
            }

            val respFlow = sendGrazieChatRequest(project, promptId, body)
            respFlow?.collect { item ->
                val choice = LLMResponseChoice(item.content)

                consumer.run(choice)
            }

            null
        }
    }
}
