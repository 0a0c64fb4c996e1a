package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.xdebugger.evaluation.ExpressionInfo
import com.jetbrains.javascript.debugger.ExpressionInfoFactory
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/**
 * What the debugger evaluates for a place in a JavaScript file: the reference expression there (with its qualifiers, so "a.b" is
 * evaluated whole), and what a reference resolves to.
 */
object JSDebuggerSupportUtils {
  /** The outermost reference expression the element is part of, null outside any. */
  private fun findExpression(element: PsiElement?): JSExpression? {
    var expression = PsiTreeUtil.getParentOfType(element, JSReferenceExpression::class.java, false) ?: return null
    while (true) {
      expression = expression.parent as? JSReferenceExpression ?: return expression
    }
  }

  @JvmStatic
  fun getExpressionAtOffset(document: Document, file: PsiFile?, offset: Int): ExpressionInfo? {
    val expression = findExpression(file?.findElementAt(offset)) ?: return null
    return ExpressionInfo(expression.textRange)
  }

  @JvmStatic
  fun getEvaluationInfo(element: PsiElement, document: Document, expressionInfoFactory: ExpressionInfoFactory): Promise<ExpressionInfo?> {
    val expression = findExpression(element) ?: return Promises.resolvedPromise()
    return expressionInfoFactory.create(expression, document).then { it }
  }

  /** The declaration the reference leads to, null when it resolves to nothing. */
  @JvmStatic
  fun resolve(element: PsiElement): PsiElement? = element.reference?.resolve()
}
