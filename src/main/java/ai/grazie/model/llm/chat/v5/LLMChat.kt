/*
 * A v5 chat and a builder that appends messages in the order its methods are called, so the order
 * of the calls is the order of the messages.
 */
package ai.grazie.model.llm.chat.v5

import kotlinx.serialization.Serializable

/**
 * The messages of a chat, oldest first.
 */
@Serializable
data class LLMChat(val messages: List<LLMChatMessage>) {
    class Builder {
        private val messages = mutableListOf<LLMChatMessage>()

        fun system(content: String) {
            messages.add(LLMChatSystemMessage(content))
        }

        fun user(content: String) {
            messages.add(LLMChatUserMessage(content))
        }

        fun assistant(content: String) {
            messages.add(LLMChatAssistantMessage(content))
        }

        fun message(message: LLMChatMessage) {
            messages.add(message)
        }

        /**
         * Copies the list, so later calls on the builder don't change a chat that was already
         * built.
         */
        fun build(): LLMChat = LLMChat(messages.toList())
    }

    companion object {
        /**
         * Runs block on a fresh builder; for example, build { system("Be brief"); user("Hi") }
         * gives those two messages in that order.
         */
        fun build(block: LLMChat.Builder.() -> Unit): LLMChat = Builder().apply(block).build()
    }
}
