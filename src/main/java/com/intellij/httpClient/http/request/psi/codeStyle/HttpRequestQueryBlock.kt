package com.intellij.httpClient.http.request.psi.codeStyle

import com.intellij.formatting.Block
import com.intellij.formatting.Wrap
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.lang.ASTNode

/**
 * The query of a request target: each parameter is wrapped by the shared parameter wrap of the
 * settings (query parameters on separate lines); the parameters themselves are kept as written.
 */
class HttpRequestQueryBlock(node: ASTNode, private val info: HttpRequestFormattingInfo) : HttpRequestBaseBlock(node) {
  override fun createBlock(node: ASTNode): Block {
    if (node.elementType != HttpRequestElementTypes.QUERY_PARAMETER) return HttpRequestSegmentBlock(node)
    return object : HttpRequestBaseBlock(node) {
      override fun getWrap(): Wrap = info.parameterWrap

      override fun isLeaf(): Boolean = true
    }
  }
}
