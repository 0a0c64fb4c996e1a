/*
 * Checks the tree-dependency client against a local gateway stub, and the CoNLL-U writer, using
 * one two-word sentence tree for both. The first test stubs the tree endpoint with that tree
 * wrapped under a "trees" field, then parses through a language-bound service. It then checks the
 * body of the single request the client sent.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.GatewayServer
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.tree.model.SentenceWithTreeDependencies
import ai.grazie.tree.suspendable.SuspendableTreeDependencyService
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TreeAPIClientTest {
    /**
     * Node ids start at 1 and head 0 marks the root, so "Cats" (characters 0 to 4) depends on node
     * 2, "sleep" (5 to 10), as its nsubj.
     */
    private val tree = SentenceWithTreeDependencies(
        "Cats sleep",
        listOf(
            SentenceWithTreeDependencies.Node(1, TextRange(0, 4), 2, "nsubj"),
            SentenceWithTreeDependencies.Node(2, TextRange(5, 10), 0, "root"),
        )
    )

    @Test
    fun `a language-bound service parses a sentence into its tree`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.json("/meta/tree/v1", JSON.Default.string(listOf(tree)).let { """{"trees":$it}""" })
            val client = TreeAPIClient(server.url, AuthType.User, "ud", null, server.httpClient(), JSON.Default)

            assertEquals(tree, SuspendableTreeDependencyService.of(Language.ENGLISH, client).parse("Cats sleep"))
            // The body carries the language, the sentence as a one-item list, and the parser "ud"
            // given to the client constructor.
            assertEquals("""{"language":"ENGLISH","sentences":["Cats sleep"],"parser":"ud"}""", server.requests.single().body)
        }
    }

    @Test
    fun `trees are written as CoNLL-U lines`() {
        // Each node becomes ten tab-separated columns: id, the word cut from its range, four "_",
        // head, relation, then two "_". A blank line closes the sentence.
        assertEquals(
            "1\tCats\t_\t_\t_\t_\t2\tnsubj\t_\t_\n2\tsleep\t_\t_\t_\t_\t0\troot\t_\t_\n\n",
            SentenceWithTreeDependencies.toConllu(listOf(tree))
        )
    }
}
