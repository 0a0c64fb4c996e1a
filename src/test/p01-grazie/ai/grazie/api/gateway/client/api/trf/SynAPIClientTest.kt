/*
 * Checks that the synonym client posts the text, the word's range and the language to the
 * synonymize endpoint of a local gateway stub, and returns the stubbed list unchanged.
 */
package ai.grazie.api.gateway.client.api.trf

import ai.grazie.GatewayServer
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SynAPIClientTest {
    @Test
    fun `synonymize returns the synonyms of the word in range`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/trf/synonymize/v2", """{"synonyms":["quick","rapid"]}""")
            val client = SynAPIClient(server.url, AuthType.User, server.httpClient(), JSON.Default)

            assertEquals(listOf("quick", "rapid"), client.synonymize("a fast car", TextRange(2, 6), Language.ENGLISH))
            // Range (2, 6) covers "fast" in "a fast car". The end is exclusive and is sent under
            // the name endExclusive.
            assertEquals("""{"text":"a fast car","range":{"start":2,"endExclusive":6},"language":"ENGLISH"}""", server.requests.single().body)
        }
    }
}
