package com.intellij.httpClient.http.request.psi.codeStyle

import com.intellij.formatting.Block
import com.intellij.lang.ASTNode

/**
 * The path of a request target: its segments and variables are kept as written, so nothing is
 * wrapped or spaced inside it.
 */
class HttpRequestPathAbsoluteBlock(node: ASTNode) : HttpRequestBaseBlock(node) {
  override fun createBlock(node: ASTNode): Block = HttpRequestSegmentBlock(node)
}
