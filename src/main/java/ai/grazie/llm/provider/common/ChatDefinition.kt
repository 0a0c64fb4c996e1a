/*
 * Describes which chat roles and parameter keys a chat provider accepts, and checks a request
 * against them. Both validate overloads run the same two checks, one for each chat model: roles
 * first, then parameters. Each check goes through requireOrBadRequest with a message naming the
 * provider and the offending items.
 */
package ai.grazie.llm.provider.common

import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.chat.LLMChat
import ai.grazie.model.llm.chat.LLMChatMessage
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.attributes.Attributes

/**
 * By default only User and Assistant messages and no parameters are allowed, so any other role or
 * any parameter fails validation unless these sets are widened.
 */
public data class ChatDefinition(
    val supportedRoles: Set<LLMChatRole> = setOf(LLMChatRole.User, LLMChatRole.Assistant),
    val supportedParameters: Set<Attributes.Key> = setOf()
) {
    public fun validate(name: String, chat: LLMChat, parameters: Attributes) {
        // Distinct roles used in the chat minus the supported ones. For example, messages User,
        // Assistant, User against the default set leave an empty set.
        val unsupportedRoles = chat.messages.map(LLMChatMessage::role).toSet().subtract(supportedRoles)
        requireOrBadRequest(unsupportedRoles.isEmpty()) {
            "Roles ${unsupportedRoles.map(LLMChatRole::role)} are not supported for chat $name provider"
        }
        // Any key present in parameters but absent from supportedParameters counts, so empty
        // parameters always pass.
        val unsupportedParameters = parameters.keys.subtract(supportedParameters)
        requireOrBadRequest(unsupportedParameters.isEmpty()) {
            "Parameters ${unsupportedParameters.map(Attributes.Key::fqdn)} are not supported for chat $name provider"
        }
    }
  
    /**
     * The v5 chat messages still carry LLMChatRole values, so the same supportedRoles set applies
     * here.
     */
    public fun validate(name: String, chat: ai.grazie.model.llm.chat.v5.LLMChat, parameters: Attributes) {
        val unsupportedRoles = chat.messages.map(ai.grazie.model.llm.chat.v5.LLMChatMessage::role).toSet().subtract(supportedRoles)
        requireOrBadRequest(unsupportedRoles.isEmpty()) {
            "Roles ${unsupportedRoles.map(LLMChatRole::role)} are not supported for chat $name provider"
        }
        val unsupportedParameters = parameters.keys.subtract(supportedParameters)
        requireOrBadRequest(unsupportedParameters.isEmpty()) {
            "Parameters ${unsupportedParameters.map(Attributes.Key::fqdn)} are not supported for chat $name provider"
        }
    }
  }
