// Stand-in for the duplicates plug-in's CommonDuplicateScope: a language's duplicate scope, hashing a node by type, text, children.
package com.jetbrains.clones.languagescope.common

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.jetbrains.clones.core.IndexConfiguration
import com.jetbrains.clones.core.LighterAstNodeHashCache
import com.jetbrains.clones.core.NodeHash
import com.jetbrains.clones.core.nodeListHash

abstract class CommonDuplicateScope {
  val indexConfiguration: IndexConfiguration = IndexConfiguration()

  open fun hashOf(cache: LighterAstNodeHashCache, ast: LighterAST, node: LighterASTNode, children: List<NodeHash>): Long {
    val text = if (node is LighterASTTokenNode) node.text.toString() else ""
    return 31 * (31 * node.tokenType.toString().hashCode().toLong() + text.hashCode()) + children.nodeListHash()
  }
}
