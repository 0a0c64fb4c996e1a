/*
 * Mutable builder for a V5 chat request: callers set fields or call chat, then build reads their
 * current values into a Request.
 */
package ai.grazie.api.gateway.client.api.cloud.llm.v5

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes

/**
 * Collects a chat request; [build] throws IllegalStateException while the prompt or profile is unset.
 */
class ChatRequestBuilder {
    var prompt: LLMPromptID? = null
    var profile: LLMProfileID? = null
    var chat: LLMChat = LLMChat(emptyList())
    var parameters: Attributes = Attributes.empty

    fun chat(block: LLMChat.Builder.() -> Unit) {
        // Replaces the whole chat with a newly built one; earlier messages are not kept, so all
        // messages belong in one call.
        chat = LLMChat.build(block)
    }

    /**
     * build can be called more than once; each call uses the values set at that moment.
     */
    fun build(): LlmAPI.Chat.Stream.V5.Request = LlmAPI.Chat.Stream.V5.Request(
        checkNotNull(prompt) { "Prompt id is not set" },
        checkNotNull(profile) { "Profile is not set" },
        chat,
        parameters,
    )
}
