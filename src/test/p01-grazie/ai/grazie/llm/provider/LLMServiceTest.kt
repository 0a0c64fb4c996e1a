/*
 * Tests the checks LLMService makes before handing a call to a provider. It uses an echo provider
 * that offers chat with only the temperature parameter and streams back the last message's
 * content. Chat calls are checked for roles first and parameters second. Completion and embedding,
 * which this provider does not offer, are refused as bad requests. The last test covers reading
 * typed parameters out of attributes.
 */
package ai.grazie.llm.provider

import ai.grazie.llm.provider.common.ChatDefinition
import ai.grazie.llm.provider.common.CompletionDefinition
import ai.grazie.llm.provider.common.LLMService
import ai.grazie.llm.provider.common.util.getParameter
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LLMServiceTest {
    private class EchoService : LLMService() {
        override val profile = LLMProfileID("echo")
        override val name = "echo"
        override val completionDefinition = CompletionDefinition()
        /**
         * Only temperature is listed. The roles come from ChatDefinition's default, which the
         * third test shows to be User and Assistant.
         */
        override val chatDefinition = ChatDefinition(supportedParameters = setOf(LLMParameters.Temperature))

        override suspend fun executeChat(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes): Flow<LLMStreamData> =
            flowOf(LLMStreamText(chat.messages.last().content))
    }

    private val prompt = LLMPromptID("test")

    @Test
    fun `a valid chat is handed to the provider`(): Unit = runBlocking {
        val answer = EchoService().chat(prompt, LLMChat.build { user("hi") }, Attributes.empty.put(LLMParameters.Temperature, Attributes.Value.Double(0.0)))

        assertEquals(listOf(LLMStreamText("hi")), answer.toList())
    }

    @Test
    fun `unsupported roles and parameters are bad requests, roles first`() {
        val service = EchoService()
        // The system message is outside the default roles.
        val withSystem = LLMChat(listOf(LLMChatSystemMessage("rules"), LLMChatUserMessage("hi")))
        val functions = Attributes.empty.put(LLMParameters.functions, Attributes.Value.Json("[]"))

        // Here both a role and a parameter are unsupported, yet the message names only the roles,
        // so roles are checked before parameters.
        val roles = assertThrows<HTTPStatusException.BadRequest> { runBlocking { service.chat(prompt, withSystem, functions) } }
        assertEquals("Roles [system] are not supported for chat echo provider", roles.message)
        val parameters = assertThrows<HTTPStatusException.BadRequest> { runBlocking { service.chat(prompt, LLMChat.build { user("hi") }, functions) } }
        // The parameter is named by its full key, and the error carries status 400.
        assertEquals("Parameters [llm.parameters.functions] are not supported for chat echo provider", parameters.message)
        assertEquals(400, parameters.status)
    }

    @Test
    fun `operations the provider lacks are bad requests`() {
        val service = EchoService()

        // Completion and embedding are refused for this provider. The third call shows that
        // passing temperature, which chat accepts, does not make completion accepted.
        assertThrows<HTTPStatusException.BadRequest> { runBlocking { service.complete(prompt, "a") } }
        assertThrows<HTTPStatusException.BadRequest> { runBlocking { service.embed("a") } }
        assertThrows<HTTPStatusException.BadRequest> {
            runBlocking { service.complete(prompt, "a", parameters = Attributes.empty.put(LLMParameters.Temperature, Attributes.Value.Double(1.0))) }
        }
        assertEquals(setOf(LLMChatRole.User, LLMChatRole.Assistant), ChatDefinition().supportedRoles)
    }

    @Test
    fun `parameters are read by type, JSON ones parsed`() {
        val attributes = Attributes.build {
            json("list", "[1,2]")
            json("broken", "[1,")
            double("temperature", 0.5)
        }

        // Json values are parsed into the requested type.
        assertEquals(listOf(1, 2), attributes.getParameter<List<Int>>(Attributes.Key.Json("list")))
        assertEquals(0.5, attributes.getParameter<Double>(Attributes.Key.Double("temperature")))
        // A key that is not present gives null rather than an error.
        assertNull(attributes.getParameter<Double>(Attributes.Key.Double("missing")))
        // JSON that cannot be parsed surfaces as BadRequest.
        assertThrows<HTTPStatusException.BadRequest> { attributes.getParameter<List<Int>>(Attributes.Key.Json("broken")) }
        // Asking for a type that does not fit the stored value throws IllegalStateException
        // instead.
        assertThrows<IllegalStateException> { attributes.getParameter<String>(Attributes.Key.Double("temperature")) }
    }
}
