package com.intellij.httpClient.http.request.psi.codeStyle

import com.intellij.lang.ASTNode

/**
 * One piece of a request target (scheme, host, port, a separator) kept as written.
 */
class HttpRequestSegmentBlock(node: ASTNode) : HttpRequestBaseBlock(node) {
  override fun isLeaf(): Boolean = true
}
