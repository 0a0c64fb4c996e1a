/*
 * Computes the column indent of an AST node by walking backward through the tree to the nearest
 * preceding leaf. When that leaf's text holds a line break, the indent is taken from that text.
 * With `includeNonSpace`, the widths of intervening non-whitespace leaves are added. A node with
 * no preceding leaf in the whole tree gets indent 0.
 */
package com.intellij.ml.llm.go.completion

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.codeStyle.IndentHelperImpl
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.impl.source.tree.TreeUtil

class GoIndentHelper : IndentHelperImpl() {
  override fun getIndentInner(file: PsiFile, element: ASTNode, includeNonSpace: Boolean, recursionLevel: Int): Int {
    @Suppress("LocalVariableName") var _file = file
    var el = element
    var includeNonSpace = includeNonSpace
    var recursionLevel = recursionLevel

    // Each pass looks at the previous sibling, climbing to the parent when there is none; reaching
    // the root with no sibling gives 0.
    outer@ while (true) {
      var prev = el.treePrev
      if (prev == null) {
        val parent = el.treeParent

        if (parent == null) {
          return 0
        }

        el = parent
        recursionLevel++
        continue
      }

      // Descend to the deepest last child; a composite without children restarts the search from itself
      while (prev is CompositeElement && !TreeUtil.isStrongWhitespaceHolder(prev.getElementType())) {
        val lastChild = prev.getLastChildNode()

        if (lastChild == null) {
          el = prev
          recursionLevel++
          continue@outer
        }
        prev = lastChild
      }

      // `prev` is now a leaf, or a strong whitespace holder kept whole.
      val text = prev!!.text
      val index = text.lastIndexOfAny(charArrayOf('\r', '\n'))

      if (prev is PsiWhiteSpace && index >= 0) {
        // For whitespace containing a newline, the indent is what follows its last line break.
        return getIndent(_file, text, includeNonSpace)
      }

      if (index >= 0) {
        return getIndent(_file, text, includeNonSpace)
      }

      // The leaf's own width is added to the indent of whatever precedes it, so text like `foo(`
      // followed by the node counts toward the column.
      if (includeNonSpace) {
        return getIndentInner(_file, prev, true, recursionLevel + 1) + getIndent(_file, text, true)
      }

      // True only when neither the leaf nor any of its ancestors has a previous sibling, meaning
      // the leaf is the first in the tree and nothing earlier can supply an indent.
      if (generateSequence(prev) { it.treeParent }
          .firstOrNull { it.treePrev != null } == null
      ) {
        return getIndent(_file, text, false)
      }

      el = prev
      includeNonSpace = false
      recursionLevel++
    }
  }
}
