/*
 * Indexes marker keys that record which function takes a parameter named url, and at which
 * position. The key is built from the function name and index, either from a JSDoc comment or from
 * a real parameter declaration. isArgumentForUrlParameterCandidate builds the same key for a call
 * argument and checks the marker index for a hit. Both sides go through getKey, so the two stay in
 * step.
 */
package com.intellij.javascript.microservices

import com.intellij.lang.javascript.index.FrameworkIndexingHandler
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSParameterListElement
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.lang.javascript.psi.stubs.JSFrameworkMarkersIndex
import com.intellij.psi.PsiElement
import com.intellij.util.CommonProcessors

private const val URL_PARAMETER_PREFIX = "url_param"

class JSUrlParameterIndexingHandler : FrameworkIndexingHandler() {
  override fun getMarkers(elementToIndex: PsiElement): List<String> {
    if (elementToIndex is JSDocComment) {
      val functionName = elementToIndex.explicitName ?: return emptyList()
      val parameters = elementToIndex.parametersWithOptions ?: return emptyList()
      // Only top-level @param entries are counted, so dotted sub-properties don't shift positions:
      // with @param a, @param a.x and @param url, url gets index 1.
      var index = 0
      for (pair in parameters) {
        val qName = pair.first
        if (qName.parent == null) {
          if (qName.name == "url") {
            // Indexing stops at the first top-level url parameter.
            return listOf(getKey(functionName, index))
          }
          index++
        }
      }
    }
    else if (elementToIndex is JSParameter && "url" == elementToIndex.name) {
      val function: JSFunction = elementToIndex.declaringFunction ?: return emptyList()
      val functionName = function.name ?: return emptyList()
      val parameters: Array<JSParameterListElement> = function.parameters
      val parameterIndex = parameters.indexOf(elementToIndex)
      if (parameterIndex < 0) {
        return emptyList()
      }
      else {
        return listOf(getKey(functionName, parameterIndex))
      }
    }
    return emptyList()
  }
}

fun isArgumentForUrlParameterCandidate(expression: JSExpression): Boolean {
  // Check that the called function has a `url` parameter at this argument position
  val callExpression = (expression.parent as? JSArgumentList)
                         ?.parent as? JSCallExpression
                       ?: return false
  val functionName = (callExpression.methodExpression as? JSReferenceExpression)
                       ?.referenceName
                     ?: return false
  // The argument's position in the call must equal the indexed parameter position for the key to
  // match.
  val index = callExpression.arguments.indexOf(expression)
  if (index == -1) return false
  // Only existence matters, so the processor stops at the first indexed element.
  val processor = CommonProcessors.FindFirstProcessor<PsiElement>()
  JSFrameworkMarkersIndex.processElements(getKey(functionName, index), PsiElement::class.java,
                                          expression.project, null, processor)
  return processor.isFound
}

private fun getKey(functionName: String, parameterIndex: Int): String {
  // For example, fetch with url as its first parameter gives the key url_param#fetch#0.
  return "$URL_PARAMETER_PREFIX#$functionName#$parameterIndex"
}
