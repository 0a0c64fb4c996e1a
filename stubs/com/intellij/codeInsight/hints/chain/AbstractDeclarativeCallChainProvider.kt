// Stand-in for the host platform's AbstractDeclarativeCallChainProvider: declarative hints with the type of each call of a call chain written over several lines.
package com.intellij.codeInsight.hints.chain

import com.intellij.codeInsight.hints.declarative.InlayHintsCollector
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

abstract class AbstractDeclarativeCallChainProvider<DotQualifiedExpression : PsiElement, ExpressionType, TypeComputationContext> : InlayHintsProvider {
  data class ExpressionWithType<T>(val expression: PsiElement, val type: T)

  protected abstract val dotQualifiedClass: Class<DotQualifiedExpression>

  abstract fun isAvailable(file: PsiFile, editor: Editor): Boolean

  protected abstract fun ExpressionType.buildTree(expression: PsiElement, project: Project, context: TypeComputationContext,
                                                  treeBuilder: PresentationTreeBuilder)

  protected abstract fun PsiElement.getType(context: TypeComputationContext): ExpressionType?

  protected abstract fun getTypeComputationContext(topmostDotQualifiedExpression: DotQualifiedExpression): TypeComputationContext

  protected abstract fun DotQualifiedExpression.getParentDotQualifiedExpression(): DotQualifiedExpression?

  protected abstract fun DotQualifiedExpression.getReceiver(): PsiElement?

  protected abstract fun PsiElement.skipParenthesesAndPostfixOperatorsDown(): PsiElement?

  /** The text by which two types of a chain count as the same. */
  protected open fun presentableType(type: ExpressionType): String = type.toString()

  protected open fun isChainUnacceptable(chain: List<ExpressionWithType<ExpressionType>>): Boolean = false

  override fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector? {
    if (!isAvailable(file, editor)) return null
    return object : SharedBypassCollector {
      override fun collectFromElement(element: PsiElement, sink: InlayTreeSink) {
        if (!dotQualifiedClass.isInstance(element)) return
        val topmost = dotQualifiedClass.cast(element)
        if (topmost.getParentDotQualifiedExpression() != null) return
        val context = getTypeComputationContext(topmost)
        // the calls of the chain that end a line, from the first call to the last
        val chain = ArrayList<ExpressionWithType<ExpressionType>>()
        var current: PsiElement? = topmost.getReceiver()?.skipParenthesesAndPostfixOperatorsDown()
        while (current != null && dotQualifiedClass.isInstance(current)) {
          val next = PsiTreeUtil.nextLeaf(current)
          if (next is PsiWhiteSpace && next.text.contains('\n')) {
            val type = current.getType(context) ?: return
            chain.add(0, ExpressionWithType(current, type))
          }
          current = dotQualifiedClass.cast(current).getReceiver()?.skipParenthesesAndPostfixOperatorsDown()
        }
        // a chain of one type, or of one call, tells nothing the code doesn't show
        if (chain.size < 2 || chain.map { presentableType(it.type) }.distinct().size < 2) return
        if (isChainUnacceptable(chain)) return
        for ((expression, type) in chain) {
          sink.addPresentation(InlineInlayPosition(expression.textRange.endOffset, true), hasBackground = true) {
            type.buildTree(expression, expression.project, context, this)
          }
        }
      }
    }
  }
}
