/*
 * Lets the model fetch the full contents behind a searchId that a search has placed in the
 * project's AIAssistantSearchService cache. call decodes the id and looks it up in that cache. It
 * returns the stored value as a success, or an error when the arguments are malformed or the id is
 * unknown. An id is found only while the project's cache holds it.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.MalformedArgumentsError
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class ExpandSearchResultEndpoint : SmartChatEndpoint {
    override val llmFunction: LLMFunction = LLMFunction(
        name = "expand_search_result",
        description = """
            When using semantic_search function, keep in mind that the contents are replaced with searchId.
            To actually get the contents use this function.
            If the result is not sufficient (e.g. you need to collect more information) DO NOT TELL IT USER, JUST TRY TO SEARCH MORE.
        """.trimIndent(),
        parameters = parametersFromJson(
            """
            {
                "type": "object",
                "properties": {
                    "searchId": {
                        "type": "string",
                        "description": "id of search result"
                    }
                },
                "required": ["searchId"]
            }
            """.trimIndent()
        )
    )

    override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
        val searchService = project.service<AIAssistantSearchService>()
        // Malformed JSON or a missing searchId gives an Error result before the cache is touched.
        val arguments = try { Json.decodeFromString<ExpandSearchResultArguments>(serializedArguments) }
                        catch (e: SerializationException) { return FunctionCallResult.Error(MalformedArgumentsError()) }
        // An id the cache does not hold yields null, which is reported as a NotFoundError result
        // rather than thrown.
        val contents = searchService.cache.getContents(arguments.searchId)
            ?: return FunctionCallResult.Error(NotFoundError())
        // Only the wrapped value is sent back, as plain success text.
        return FunctionCallResult.Success(contents.value)
    }

    override fun getPresentationString(): String {
        return LLMBundle.message("function.search.for.actions.files.classes.symbols.status")
    }

    /**
     * This registry key ends in ExpandSearchResult, without the Endpoint suffix that the keys of
     * the other search endpoints carry.
     */
    override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean = Registry.`is`("llm.smartChat.endpointEnabled.ExpandSearchResult")
}
