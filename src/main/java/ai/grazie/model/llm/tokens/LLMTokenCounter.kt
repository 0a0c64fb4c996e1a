package ai.grazie.model.llm.tokens

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.utils.attributes.Attributes

/**
 * Counts the tokens of LLM requests and answers with a model's [counter]; the [adjuster] adds what the
 * model's chat format spends around each message and around the whole chat.
 */
abstract class LLMTokenCounter(private val counter: TokenCounter, private val adjuster: Adjuster) {
    class Adjuster(val message: (Int) -> Int, val chat: (Int) -> Int)

    /**
     * Null text counts no tokens.
     */
    suspend fun count(text: String?): Int = text?.let { counter.countTokens(it) } ?: 0

    open suspend fun count(message: LLMChatMessage): Int = count(message.content)

    suspend fun count(chat: LLMChat): Int = adjuster.chat(chat.messages.sumOf { adjuster.message(count(it)) })

    open suspend fun countContextTokens(chat: LLMChat, parameters: Attributes = Attributes.empty): Int = count(chat)

    abstract suspend fun countGenerationTokens(data: LLMStreamData): Int
}
