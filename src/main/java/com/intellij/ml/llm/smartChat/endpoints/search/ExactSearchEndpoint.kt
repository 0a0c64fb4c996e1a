/*
 * Exposes name-based IDE search to the chat model as the exact_search function. The model sends a
 * JSON object with a searchType and a query. call decodes it into SearchArguments, passes it to
 * the project's AIAssistantSearchService and returns that service's result unchanged. The function
 * schema is built once per endpoint instance, while a registry flag is checked each time to decide
 * whether the endpoint is offered.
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

class ExactSearchEndpoint : SmartChatEndpoint {
    /**
     * The schema limits searchType to five enum values and requires both fields. The description
     * is the text the model weighs when choosing between this function and semantic_search.
     */
    override val llmFunction: LLMFunction = LLMFunction(
        name = "exact_search",
        description = """
            This function serves as a robust search tool in JetBrains IDEs, allowing you to find IDE actions (like "save file", "open file"),
            symbols (functions, classes, methods), specific classes, and files containing project info like README.md.
            The search is based on the exact names of these entities, not their content, so craft your search queries accordingly.
            Use this function if the exact name of what you're searching for is available, and fallback to semantic_search if unsure or unsuccessful.
            In general PREFER this function over semantic_search, as the second one is more expensive. (for example if user specifies the exact class name like "what does class <CLASS_NAME> do")
            It provides a list of search results and their IDs and could return content for short results. Avoid mentioning IDs in the response.
        """.trimIndent(),
        parameters = parametersFromJson(
            """
            {
                "type": "object",
                "properties": {
                    "searchType": {
                        "type": "string",
                        "enum": ["actions", "symbols", "classes", "files", "methods"]
                    },
                    "query": {
                        "type": "string",
                        "description": "Query in textual form for searching by entity names."
                    }
                },
                "required": ["searchType", "query"]
            }
            """.trimIndent()
        )
    )

    override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
        // Malformed JSON or a missing required field makes decodeFromString throw; that gives an
        // Error result.
        val arguments = try { Json.decodeFromString<SearchArguments>(serializedArguments) }
                        catch (e: SerializationException) { return FunctionCallResult.Error(MalformedArgumentsError()) }
        // The service is looked up on every call at project level, so each project has its own
        // search service and the cache that comes with it.
        val searchService = project.service<AIAssistantSearchService>()
        return searchService.search(arguments, project)
    }

    override fun getPresentationString(): String {
        return LLMBundle.message("function.search.for.actions.files.classes.symbols.status")
    }

    /**
     * The registry flag is read on every check, so toggling it takes effect without recreating the
     * endpoint; sourceAction plays no part in the decision.
     */
    override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean = Registry.`is`("llm.smartChat.endpointEnabled.ExactSearchEndpoint")
}
