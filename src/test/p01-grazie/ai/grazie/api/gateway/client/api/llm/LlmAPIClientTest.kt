/*
 * Tests the LLM client's streaming and embedding calls against GatewayServer, plus the JSON form
 * of function definitions. Streaming endpoints answer with server-sent events, and each event's
 * event_type decides the outcome. Content events become text items in order, and FunctionCall
 * events become function-call items. Error and Timeout events end the flow with an exception.
 * Network tests also parse the recorded request body to check the prompt, profile and chat it
 * carried.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.GatewayServer
import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.model.llm.chat.function.LLMFunctionsBuilder
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LlmAPIClientTest {
    /**
     * A plain profile id. GatewayServer does not check it, but request bodies are compared against
     * its text.
     */
    private val profile = LLMProfileID("openai-chat-gpt")

    @Test
    fun `complete streams the text pieces as they arrive`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.sse("/llm/complete/stream/v3", """{"event_type":"Content","content":"Hel"}""", """{"event_type":"Content","content":"lo"}""")
            val client = LlmAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            // Two Content events give two items, Hel and lo, not one joined string. postfix is
            // sent beside prompt and profile in the body.
            assertEquals(listOf("Hel", "lo"), client.complete("Say hi", profile, postfix = "!").toList())
            val body = JSON.Default.parseJsonElement(server.requests.single().body).jsonObject
            assertEquals("Say hi", body["prompt"]!!.jsonPrimitive.content)
            assertEquals("!", body["postfix"]!!.jsonPrimitive.content)
            assertEquals("openai-chat-gpt", body["profile"]!!.jsonPrimitive.content)
        }
    }

    @Test
    fun `an error event ends the stream with its exception`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.sse("/llm/complete/stream/v3", """{"event_type":"Content","content":"a"}""", """{"event_type":"Error","message":"quota exceeded"}""", """{"event_type":"Content","content":"b"}""")
            val client = LlmAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)
            val seen = mutableListOf<String>()

            // collect is used instead of toList so the pieces seen before the error survive,
            // leaving only a.
            val error = assertThrows<ContinuousSSEExceptionEvent.Error> { runBlocking { client.complete("p", profile).collect { seen.add(it) } } }
            assertEquals("quota exceeded", error.message)
            assertEquals(listOf("a"), seen)
        }
    }

    @Test
    fun `chat gives text pieces and function call pieces`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.sse(
                "/llm/chat/stream/v5",
                """{"event_type":"Content","content":"Let me look"}""",
                """{"event_type":"FunctionCall","name":"search","content":"{\"q\":"}""",
                """{"event_type":"FunctionCall","content":"\"kotlin\"}"}""",
                """{"event_type":"Content","content":"."}""",
            )
            val client = LlmAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            val pieces = client.v5().chat(LLMPromptID("ij.chat.request"), profile, LLMChat.build { user("Find kotlin") }).toList()

            // Pieces are not merged. The two FunctionCall events stay as two items, the second
            // with a null name because its event had none, and text and call items keep their
            // arrival order.
            assertEquals(
                listOf(LLMStreamText("Let me look"), LLMStreamFunctionCall("search", "{\"q\":"), LLMStreamFunctionCall(null, "\"kotlin\"}"), LLMStreamText(".")),
                pieces
            )
            val body = JSON.Default.parseJsonElement(server.requests.single().body).jsonObject
            assertEquals("ij.chat.request", body["prompt"]!!.jsonPrimitive.content)
            // The chat is sent under chat.messages, and one user call yields exactly one message
            // of type user_message.
            val message = body["chat"]!!.jsonObject["messages"]!!.jsonArray.single().jsonObject
            assertEquals("user_message", message["type"]!!.jsonPrimitive.content)
            assertEquals("Find kotlin", message["content"]!!.jsonPrimitive.content)
        }
    }

    @Test
    fun `chat through the request builder needs a prompt and a profile`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.sse("/llm/chat/stream/v5", """{"event_type":"Content","content":"ok"}""")
            val v5 = LlmAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default).v5()

            // The builder form sets prompt and profile by assignment. The qualified
            // this@LlmAPIClientTest reaches the test's field past the builder's own profile
            // property.
            assertEquals(listOf(LLMStreamText("ok")), v5.chat {
                prompt = LLMPromptID("ij.chat.title-generation")
                this.profile = this@LlmAPIClientTest.profile
                chat { user("hi") }
            }.toList())
            // Leaving out prompt and profile makes chat throw IllegalStateException.
            assertThrows<IllegalStateException> { runBlocking { v5.chat { chat { user("hi") } } } }
        }
    }

    @Test
    fun `a timeout event is thrown as a timeout`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.sse("/llm/chat/stream/v5", """{"event_type":"Timeout"}""")
            val client = LlmAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            assertThrows<ContinuousSSEExceptionEvent.Timeout> {
                // A lone Timeout event ends the flow with Timeout. This chat is built from an
                // explicit message list instead of the builder.
                runBlocking { client.v5().chat(LLMPromptID("p"), profile, LLMChat(listOf(LLMChatUserMessage("x")))).toList() }
            }
        }
    }

    @Test
    fun `embed returns the vector of the text`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/llm/embedding/v1", """{"embeddings":{"values":[0.5,-1.0,2.0]}}""")
            val client = LlmAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            assertEquals(DoubleTextEmbedding(listOf(0.5, -1.0, 2.0)), client.embed("text", LLMProfileID("openai-embedding-ada")))
            // The body is checked only for containing the text field.
            assertTrue(server.requests.single().body.contains("\"text\":\"text\""))
        }
    }

    @Test
    fun `function parameters are written as an inline JSON schema and read back`() {
        // One function whose parameters are given as a JSON schema string.
        val functions = LLMFunctionsBuilder().apply {
            function {
                name = "search"
                description = "Searches the project"
                parameters = LLMFunctionParameters.fromJsonString("""{"type":"object","properties":{"q":{"type":"string"}}}""")
            }
        }.build()
        val serializer = ListSerializer(ai.grazie.model.llm.chat.function.LLMFunction.serializer())

        val text = JSON.Default.string(serializer, functions)

        // Parameters must be written as an inline JSON object rather than a quoted string, and
        // parsing the text back must give equal functions.
        assertTrue(text.contains(""""parameters":{"type":"object""""), text)
        assertEquals(functions, JSON.Default.parse(serializer, text))
        // A JSON array is not accepted as parameters and throws IllegalArgumentException.
        assertThrows<IllegalArgumentException> { LLMFunctionParameters.fromJsonString("[1]") }
    }
}
