/*
 * Formats one dependency-tree node as a ten-column tab-separated CoNLL-U line, filling only id,
 * token text, head and relation.
 */
package ai.grazie.tree.model

internal class SentenceWithTreeDependenciesCompanionToConlluBatchClosure1x1(private val graph: SentenceWithTreeDependencies): (SentenceWithTreeDependencies.Node) -> CharSequence {
    override fun invoke(node: SentenceWithTreeDependencies.Node) =
        "${node.id}\t${node.range.substring(graph.text)}\t_\t_\t_\t_\t${node.headId}\t${node.dependency}\t_\t_"
}
