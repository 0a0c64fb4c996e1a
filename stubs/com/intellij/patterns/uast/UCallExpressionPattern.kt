// Stand-in for the host platform's UCallExpressionPattern: a UAST call that meets all the pattern's conditions.
package com.intellij.patterns.uast

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UCallExpression

class UCallExpressionPattern internal constructor(private val condition: (UCallExpression) -> Boolean) : ElementPattern<UCallExpression> {
  private fun and(next: (UCallExpression) -> Boolean) = UCallExpressionPattern { condition(it) && next(it) }

  fun withMethodName(methodName: String): UCallExpressionPattern = and { it.methodName == methodName }

  /** The called method resolves to one that [methodPattern] accepts. */
  fun withAnyResolvedMethod(methodPattern: ElementPattern<out PsiMethod>): UCallExpressionPattern = and { methodPattern.accepts(it.resolve()) }

  /** A call of a constructor with [parameterCount] parameters of a class that [classPattern] accepts. */
  fun constructor(classPattern: ElementPattern<PsiClass>, parameterCount: Int): UCallExpressionPattern = and {
    val method = it.resolve()
    method != null && method.isConstructor && method.parameterList.parametersCount == parameterCount &&
    classPattern.accepts(method.containingClass)
  }

  override fun accepts(o: Any?, context: ProcessingContext): Boolean = o is UCallExpression && condition(o)
}
