package ai.grazie.tree.model

import ai.grazie.text.TextRange
import kotlinx.serialization.Serializable

/**
 * A sentence parsed into a dependency tree: each node is a word of [text] with its head and relation.
 */
@Serializable
data class SentenceWithTreeDependencies(val text: String, val nodes: List<Node>) {
    /**
     * Word [id] (from 1) at [range], attached to node [headId] (0 for the root) by [dependency].
     */
    @Serializable
    data class Node(val id: Int, val range: TextRange, val headId: Int, val dependency: String)

    companion object {
        /**
         * Writes the sentences in CoNLL-U: a line a word, a blank line after each sentence.
         */
        fun toConllu(batch: List<SentenceWithTreeDependencies>): String =
            batch.joinToString("") { graph ->
                graph.nodes.joinToString("\n", transform = SentenceWithTreeDependenciesCompanionToConlluBatchClosure1x1(graph)) + "\n\n"
            }
    }
}
