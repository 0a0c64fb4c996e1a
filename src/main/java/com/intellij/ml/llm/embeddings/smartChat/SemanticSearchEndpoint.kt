/*
 * This endpoint exposes a function named semantic_search to the LLM, with a JSON schema requiring
 * searchType and query. When called, it deserializes the argument string and uses it to build the
 * result. Malformed JSON is turned into an error result. Otherwise the shared search service does
 * the work, using this project's semantic adaptor as the candidate source. The endpoint is offered
 * only when a registry flag and the semantic search setting are both on.
 */
package com.intellij.ml.llm.embeddings.smartChat

import ai.grazie.model.llm.chat.function.LLMFunction

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.MalformedArgumentsError
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.search.AIAssistantSearchService
import com.intellij.ml.llm.smartChat.endpoints.search.SearchArguments
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ml.embeddings.search.settings.SemanticSearchSettings
import kotlinx.serialization.SerializationException

/**
 * The following class is responsible for semantic search within the IDE. Namely:
 * 1. Registering metainformation about the search function to expose for the LLM
 * 2. Providing implementation for the service-specific part. In our case, it's just the call to adaptor and fetching the data from it.
 */
class SemanticSearchEndpoint : SmartChatEndpoint {
  /**
   * The name, description and schema are the contract the model sees. The keys searchType and
   * query it produces are what SearchArguments.fromJsonString later parses.
   */
  override val llmFunction: LLMFunction = LLMFunction(
    name = "semantic_search",
    description = """
          The function presented serves as a comprehensive search utility within JetBrains IDEs,
          It behaves like exact_search.
          The only difference is that this function allows not exact queries, as search is embedding-based in this case
          Use this function, IF YOU DO NOT KNOW THE **EXACT** NAME the named entity you are looking for OR
          if exact_search failed."""
      .trimIndent(),
    parametersFromJson(
      """
                |{
                |    "type": "object",
                |    "properties": {
                |        "searchType": {
                |            "type": "string",
                |            "enum": ["actions", "symbols", "classes", "files"]
                |        },
                |        "query": {
                |            "type": "string",
                |            "description": "Query in textual form for searching by entity names."
                |        }
                |    },
                |    "required": ["searchType", "query"]
                |}""".trimMargin()
    )
  )
  /**
   * The adaptor is a project service, so each project gets its own instance bound to its own
   * storages.
   */
  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    val adaptor = project.service<SemanticSearchAdaptor>()
    // Only SerializationException becomes a MalformedArgumentsError result. Any other exception
    // from parsing propagates to the caller.
    val arguments = try { SearchArguments.fromJsonString(serializedArguments) }
                    catch (e: SerializationException) { return FunctionCallResult.Error(MalformedArgumentsError()) }
    // The shared service handles the generic search flow, and this adaptor supplies only the
    // candidates with their scores.
    return project.service<AIAssistantSearchService>().search(arguments, project, adaptor)
  }

  override fun getPresentationString() = LLMBundle.message("function.search.for.actions.files.classes.symbols.status")

  /**
   * Both conditions are checked on every query, and the sourceAction argument is ignored.
   */
  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction) =
    Registry.`is`("llm.smartChat.endpointEnabled.SemanticSearchEndpoint") && SemanticSearchSettings.getInstance().isEnabled
}
