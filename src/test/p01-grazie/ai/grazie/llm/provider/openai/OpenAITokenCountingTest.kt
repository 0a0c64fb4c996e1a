/*
 * Checks token counting and pricing for OpenAI profiles. Most cases use a counter that counts one
 * token per word, so the expected totals can be worked out by hand; one case loads the cl100k
 * vocabulary from the classpath. Budgeting turns these counts into dollar amounts through a
 * profile's pricing, so the pricing checks rest on the same word counts.
 */
package ai.grazie.llm.provider.openai

import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.llm.provider.openai.profile.OpenAILLMTokenCounter
import ai.grazie.llm.provider.openai.profile.OpenAIPricing
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.bdg.LLMChatBudgeting
import ai.grazie.model.llm.bdg.LLMCompletionBudgeting
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.RootDataLoader
import ai.grazie.utils.mpp.money.Dollar
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class OpenAITokenCountingTest {
    /** Counts one token a word. */
    private val words = object : TokenCounter {
        // Splitting on single spaces and skipping empty pieces means repeated, leading or trailing
        // spaces add nothing.
        override fun countTokens(text: String): Int = text.split(' ').count { it.isNotEmpty() }
    }
    private val counter = OpenAILLMTokenCounter(words)

    @Test
    fun `a chat costs its messages, their marks and the function definitions`(): Unit = runBlocking {
        val chat = LLMChat.build {
            system("be brief")
            user("hello there")
        }
        // (2 + "System" 1 + 3) + (2 + "User" 1 + 3) + 3
        assertEquals(15, counter.countContextTokens(chat, Attributes.empty))

        val function = LLMFunction("find", "finds files", LLMFunctionParameters.fromJsonString(
            """{"type":"object","properties":{"name":{"type":"string","description":"file name"},"kind":{"enum":["a b","c"]}}}"""
        ))
        val parameters = Attributes.empty
            .put(LLMParameters.functions, Attributes.Value.Json(JSON.Default.string(listOf(function))))
            .put(LLMParameters.functionCall, Attributes.Value.Json("\"none\""))
        // find 1 + finds files 2 + name 1 + type (2 + 1) + description (2 + 2) + kind 1 + enum (-3 + 3 + 2 + 3 + 1) + 11 + 13 = 42, call "none" 1
        assertEquals(15 + 43, counter.countContextTokens(chat, parameters))
    }

    @Test
    fun `assistant function calls and generated pieces are counted by content`(): Unit = runBlocking {
        val message = LLMChatAssistantMessage("", LLMChatAssistantMessage.FunctionCall("find", "a b c"))
        // Of this total, the empty content gives 0 and the arguments "a b c" give 3. The rest
        // comes from the function name and fixed amounts for the call.
        assertEquals(0 + 1 + 1 + 1 + 3 + 2, counter.count(message))
        // A generated text piece counts only its words, with no per-message overhead.
        assertEquals(2, counter.countGenerationTokens(LLMStreamText("two words")))
        // A streamed function-call piece with one-word name and arguments counts 1.
        assertEquals(1, counter.countGenerationTokens(LLMStreamFunctionCall("f", "args")))
    }

    @Test
    fun `malformed function parameters are a bad request`() {
        val parameters = Attributes.empty.put(LLMParameters.functions, Attributes.Value.Json("{not json"))
        // Function definitions that cannot be parsed are a BadRequest, even for a chat with no
        // messages.
        assertThrows<HTTPStatusException.BadRequest> { runBlocking { counter.countContextTokens(LLMChat(emptyList()), parameters) } }
    }

    @Test
    fun `requests are priced per token of the profile`(): Unit = runBlocking {
        // dollars gives null for a profile without pricing. GPT4 has pricing here, so the !!
        // holds.
        val pricing = OpenAIPricing.dollars(OpenAIProfileIDs.Chat.GPT4)!!
        val chat = LLMChatBudgeting(pricing, counter)

        // 1000 words + 3 + "User" 1 + 3 = 1007 tokens at 0.00003
        assertEquals(Dollar("0.03021"), chat.context(LLMChat.build { user("w ".repeat(1000)) }))
        // "a b" is 2 generated tokens, so 0.00012 means 0.00006 per generated token, twice the
        // context rate above.
        assertEquals(Dollar("0.00012"), chat.generation(listOf(LLMStreamText("a b"))))
        // Generation for the embedding profile is priced at zero.
        assertEquals(Dollar.ZERO, LLMCompletionBudgeting(OpenAIPricing.dollars(OpenAIProfileIDs.Embedding.ada)!!, counter).generation(listOf(LLMStreamText("a"))))
        // Looking up a profile by its id returns the same object, not a copy.
        assertSame(OpenAILLMProfile.Chat.GPT4, OpenAILLMProfile[OpenAIProfileIDs.Chat.GPT4])
        assertEquals(8192, OpenAILLMProfile.Embedding.Ada.metadata!!.contextTokenLimit)
    }

    @Test
    fun `tokens are counted with the cl100k vocabulary from the classpath`(): Unit = runBlocking {
        // load reads the vocabulary through the given loader and is a suspend call, hence
        // runBlocking.
        val cl100k = OpenAILLMTokenCounter.load(RootDataLoader.FromClasspath())

        assertEquals(2, cl100k.countGenerationTokens(LLMStreamText("hello world")))
        // "hello" 1 + "User" 1 + 3 + 3
        assertEquals(8, cl100k.count(LLMChat.build { user("hello") }))
    }
}
