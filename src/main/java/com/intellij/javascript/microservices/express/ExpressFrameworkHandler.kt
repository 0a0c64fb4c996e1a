/*
 * Picks out string literals in Express route registrations during JavaScript indexing, so they get
 * the Express marker and a stub. A literal qualifies when it is a string whose first character
 * inside the quotes is a slash and whose grandparent node is a qualified call to use or to one of
 * ExpressModel's mapping registration methods. The marker, significance and stub checks all share
 * one node test.
 */
package com.intellij.javascript.microservices.express

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.index.FrameworkIndexingHandler
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl
import com.intellij.psi.PsiElement

internal class ExpressFrameworkHandler : FrameworkIndexingHandler() {
  override fun getMarkers(elementToIndex: PsiElement): List<String> =
    if (elementToIndex is JSLiteralExpression && hasSignificantValue(elementToIndex.node)) listOf(KEY)
    else emptyList()

  override fun hasSignificantValue(expression: JSLiteralExpression): Boolean = hasSignificantValue(expression.node)

  private fun hasSignificantValue(node: ASTNode?): Boolean {
    val stringLiteralNode = node?.firstChildNode ?: return false

    if (stringLiteralNode.elementType !in JSTokenTypes.STRING_LITERALS) return false

    val text = stringLiteralNode.chars
    // Index 1 is the first character after the opening quote, so '/users' passes while 'users'
    // does not.
    if (text.length < 2 || text.getOrNull(1) != '/') return false

    // Two levels up must be the call itself, as for a literal passed straight in as an argument,
    // e.g. app.get('/x', h).
    val callExpressionNode = node?.treeParent?.treeParent ?: return false
    return when (callExpressionNode.elementType) {
      JSElementTypes.CALL_EXPRESSION -> shouldProcess(callExpressionNode)
      else -> false
    }
  }

  override fun shouldCreateStubForLiteral(node: ASTNode): Boolean = hasSignificantValue(node)

  private fun shouldProcess(node: ASTNode): Boolean {
    val methodExpression = node.firstChildNode ?: return false
    if (methodExpression.elementType != JSElementTypes.REFERENCE_EXPRESSION) {
      return false
    }
    // The callee must be qualified, like app.get or router.use; a bare get(...) call is rejected.
    val qualifierElement = JSReferenceExpressionImpl.getQualifierNode(methodExpression) ?: return false

    val refText = JSReferenceExpressionImpl.getReferenceName(methodExpression)

    return refText == "use" || ExpressModel.MAPPING_REGISTRATION_METHODS.contains(refText)
  }

  companion object {
    const val KEY: String = "Express"
  }
}
