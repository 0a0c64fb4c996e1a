// Stand-in for the host platform's UExpressionPattern: a UAST expression that meets all the pattern's conditions.
package com.intellij.patterns.uast

import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression

class UExpressionPattern internal constructor(private val condition: (UExpression) -> Boolean) : ElementPattern<UExpression> {
  /** The expression is the argument at [index] of a call that [callPattern] accepts. */
  fun callParameter(index: Int, callPattern: ElementPattern<UCallExpression>): UExpressionPattern = UExpressionPattern { expression ->
    val call = expression.uastParent as? UCallExpression
    condition(expression) && call != null && call.valueArguments.getOrNull(index) == expression && callPattern.accepts(call)
  }

  override fun accepts(o: Any?, context: ProcessingContext): Boolean = o is UExpression && condition(o)
}
