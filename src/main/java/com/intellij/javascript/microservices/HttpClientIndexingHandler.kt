/*
 * Puts a marker in the framework index on JavaScript calls whose callee begins with `fetch` or
 * `axios`. It also creates stubs for those same calls, so the marker index can return them as
 * `JSCallExpression` elements. `isHttpCallingFunction` then queries the marker within a single
 * file and checks which functions directly enclose the marked calls. Both the marker and stub
 * decisions use the same test, which keeps them consistent.
 */
package com.intellij.javascript.microservices

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.index.FrameworkIndexingHandler
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.stubs.JSFrameworkMarkersIndex
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Plow

class HttpClientIndexingHandler : FrameworkIndexingHandler() {

  private val httpClientIdentifiers = setOf("fetch", "axios")

  override fun getMarkers(elementToIndex: PsiElement): List<String> {
    // Elements that are not calls keep the base handler's markers.
    if (elementToIndex !is JSCallExpression) return super.getMarkers(elementToIndex)

    val node = elementToIndex.node
    // `fetch(url)` matches through its name leaf, and `axios.get(url)` matches because the
    // qualifier `axios` is the first child. `api.fetch(url)` does not match, because its first
    // child is `api`.
    return if (functionIsCallingHttp(node))
      listOf(HTTP_REQUEST_CALLER)
    else emptyList()
  }

  // A call is an HTTP call when its callee is a plain reference to one of the known client identifiers
  private fun functionIsCallingHttp(node: ASTNode): Boolean {
    // A call node with no children, or whose callee is not a reference expression such as `(f)()`,
    // is not an HTTP call.
    val methodExpression = node.firstChildNode ?: return false
    if (methodExpression.elementType != JSElementTypes.REFERENCE_EXPRESSION) return false

    val referencedNameElement = methodExpression.firstChildNode ?: return false

    return httpClientIdentifiers.contains(referencedNameElement.text)
  }

  /**
   * Stubs are made for exactly the calls that receive the marker.
   */
  override fun shouldCreateStubForCallExpression(node: ASTNode): Boolean = functionIsCallingHttp(node)


}

/**
 * The same key is used when writing the index and when reading it.
 */
private const val HTTP_REQUEST_CALLER = "HTTP_REQUEST_CALLER"

fun isHttpCallingFunction(jsFunction: JSFunction): Boolean {
  // Each marked call in the function's file is mapped to its nearest strictly enclosing function.
  // Calls at file top level drop out.
  val allHttpCallersInFile = Plow.of<JSCallExpression> { callerProcessor ->
    JSFrameworkMarkersIndex.processElements(HTTP_REQUEST_CALLER, JSCallExpression::class.java,
                                            jsFunction.project,
                                            GlobalSearchScope.fileScope(jsFunction.containingFile),
                                            callerProcessor)
  }.mapNotNull { httpRequestCall -> PsiTreeUtil.getParentOfType(httpRequestCall, JSFunction::class.java, true) }

  // Only the innermost function counts, so an HTTP call inside a nested arrow function does not
  // mark the outer function.
  return allHttpCallersInFile.find { caller -> caller == jsFunction } != null
}
