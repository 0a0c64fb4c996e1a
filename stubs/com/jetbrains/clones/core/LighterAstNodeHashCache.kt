// Stand-in for the duplicates plug-in's LighterAstNodeHashCache: a light tree's node hashes, each built once by a scope from its children's.
package com.jetbrains.clones.core

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope

class LighterAstNodeHashCache(private val scope: CommonDuplicateScope, private val ast: LighterAST) {
  private val hashes = HashMap<LighterASTNode, NodeHash>()

  fun hashOf(node: LighterASTNode): NodeHash =
    hashes[node] ?: NodeHash(scope.hashOf(this, ast, node, ast.getChildren(node).map { hashOf(it) })).also { hashes[node] = it }
}
