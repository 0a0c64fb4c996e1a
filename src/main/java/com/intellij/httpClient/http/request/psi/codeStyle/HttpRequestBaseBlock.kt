/*
 * Builds a formatting block tree over the syntax tree of a request file, one block per node, with
 * no wrap, indent, alignment or spacing of its own. As a result, text keeps its written layout
 * unless a subclass overrides a hook. Child blocks are made through the overridable createBlock
 * factory.
 */
package com.intellij.httpClient.http.request.psi.codeStyle

import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.TokenType

/**
 * A block over one node of a .http file; its children are the non-blank child nodes, each made by
 * [createBlock]. Nodes without children are leaves.
 */
open class HttpRequestBaseBlock(protected val node: ASTNode) : Block {
  /**
   * Whitespace nodes and nodes with blank text get no block. The list is built lazily on first use
   * and then kept, so it reflects the node's children at that moment.
   */
  private val childBlocks: List<Block> by lazy {
    generateSequence(node.firstChildNode) { it.treeNext }
      .filter { it.elementType != TokenType.WHITE_SPACE && it.text.isNotBlank() }
      .map { createBlock(it) }
      .toList()
  }

  override fun getTextRange(): TextRange = node.textRange

  /**
   * Checks isLeaf first, so subclasses that force isLeaf to true never build children.
   */
  override fun getSubBlocks(): List<Block> = if (isLeaf) emptyList() else childBlocks

  override fun getWrap(): Wrap? = null

  override fun getIndent(): Indent? = Indent.getNoneIndent()

  override fun getAlignment(): Alignment? = null

  override fun getChildAttributes(newChildIndex: Int): ChildAttributes = ChildAttributes(Indent.getNoneIndent(), null)

  override fun isIncomplete(): Boolean = false

  override fun getSpacing(child1: Block?, child2: Block): Spacing? = null

  override fun isLeaf(): Boolean = node.firstChildNode == null

  protected open fun createBlock(node: ASTNode): Block = HttpRequestBaseBlock(node)
}
