/*
 * A smart step-into target for one JavaScript call expression, backed by the called named element.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.openapi.util.TextRange
import com.intellij.xdebugger.stepping.PsiBackedSmartStepIntoVariant
import org.jetbrains.debugger.values.FunctionValue

class FunctionStepIntoVariant(
  private val place: JSCallExpression,
  element: JSQualifiedNamedElement
) : PsiBackedSmartStepIntoVariant<JSQualifiedNamedElement>(element) {

  /**
   * Runtime function value for this call; null until assigned.
   */
  var runtimeMethodInfo: FunctionValue? = null

  val methodExpression: JSExpression?
    get() = place.methodExpression

  /**
   * Highlights only the called name, such as bar in foo.bar(), or the whole method expression when
   * it is not a reference; null if the call has none.
   */
  override fun getHighlightRange(): TextRange? {
    val methodExpression = place.methodExpression ?: return null
    return ((methodExpression as? JSReferenceExpression)?.referenceNameElement ?: methodExpression).textRange
  }
}
