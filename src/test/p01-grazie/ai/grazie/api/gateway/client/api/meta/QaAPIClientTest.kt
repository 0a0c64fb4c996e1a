/*
 * Tests the documentation Q&A client against GatewayServer. answer reads a single JSON reply,
 * while answerStream reads server-sent events. Its Content chunks must arrive in order, and an
 * Error event must be thrown.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.GatewayServer
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.qa.QAAnswers
import ai.grazie.qa.QAAnswersChunk
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class QaAPIClientTest {
    @Test
    fun `answer returns the answers of the documentation source`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/meta/qa/answer/v1", """{"answers":{"answers":[{"text":"Use Ctrl+Space","sources":["docs/completion"]}]}}""")
            val client = QaAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            // The answer list is nested twice in the reply, under answers.answers, and each answer
            // carries its text and source paths.
            assertEquals(QAAnswers(listOf(QAAnswers.Answer("Use Ctrl+Space", listOf("docs/completion")))), client.answer("How to complete?", 1, "ide-docs", null, null))
            // The two null arguments are left out of the body entirely, so only query, size and
            // dataSource are sent.
            assertEquals("""{"query":"How to complete?","size":1,"dataSource":"ide-docs"}""", server.requests.single().body)
        }
    }

    @Test
    fun `answerStream gives the chunks in order and stops at an error event`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.sse("/meta/qa/answer/v2", """{"event_type":"Content","chunk":{"text":"Use "}}""", """{"event_type":"Content","chunk":{"text":"Ctrl"}}""")
            val client = QaAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            assertEquals(listOf(QAAnswersChunk("Use "), QAAnswersChunk("Ctrl")), client.answerStream("q", 1, "ide-docs", null, null).toList())
        }
        // A stream holding only an Error event must throw Error rather than end empty.
        GatewayServer().use { server ->
            server.sse("/meta/qa/answer/v2", """{"event_type":"Error","message":"no source"}""")
            val client = QaAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            assertThrows<ContinuousSSEExceptionEvent.Error> { runBlocking { client.answerStream("q", 1, "x", null, null).toList() } }
        }
    }
}
