/*
 * Builds the formatting block for a request target and splits it into child blocks by element
 * type. Scheme, scheme separator, separator, host, port and question mark each become a segment
 * block, the absolute path gets its own block, and the query gets a block that also receives the
 * shared formatting info. Any other child goes to the base block's createBlock.
 */
package com.intellij.httpClient.http.request.psi.codeStyle

import com.intellij.formatting.Block
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.lang.ASTNode

class HttpRequestTargetBlock(node: ASTNode, private val info: HttpRequestFormattingInfo) : HttpRequestBaseBlock(node) {
  override fun getWrap(): Wrap? {
    return null
  }

  override fun isLeaf(): Boolean {
    return false
  }

  override fun getSpacing(child1: Block?, child2: Block): Spacing? {
    return null
  }

  override fun createBlock(node: ASTNode): Block {
    val elementType = node.elementType
    return if (elementType == HttpRequestElementTypes.HOST ||
               elementType == HttpRequestElementTypes.PORT ||
               elementType == HttpRequestElementTypes.SCHEME ||
               elementType == HttpRequestElementTypes.SCHEME_SEPARATOR ||
               elementType == HttpRequestElementTypes.SEPARATOR ||
               elementType == HttpRequestElementTypes.QUESTION
    ) {
      HttpRequestSegmentBlock(node)
    }
    else if (elementType == HttpRequestElementTypes.PATH_ABSOLUTE) {
      HttpRequestPathAbsoluteBlock(node)
    }
    else if (elementType == HttpRequestElementTypes.QUERY) {
      HttpRequestQueryBlock(node, info)
    }
    else {
      super.createBlock(node)
    }
  }
}
