/*
 * Reports a reference used as a call target or as the qualifier of a member access when type-guard
 * analysis infers it is null, undefined, or possibly one of them. The visitor first filters
 * references by their position. It then skips references that cannot be narrowed and those inside
 * elvis or optional-chain forms. Next it fetches the reference's decoration set and walks the
 * ordered mapping, registering a problem for the first decoration found. Subclasses can change the
 * severity through problemHighlightType.
 */
package com.intellij.lang.javascript.inspection

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.index.JSSymbolUtil
import com.intellij.lang.javascript.inspections.JSInspection
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSElementVisitor
import com.intellij.lang.javascript.psi.JSElvisOwner
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration.*
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker
import com.intellij.psi.PsiElementVisitor

open class JSObjectNullOrUndefinedInspection : JSInspection() {

  // Decorations that are reported, each paired with its message key, in order of priority
  companion object DecoratorWithErrors {
    /**
     * Order matters: a reference carrying both INFERRED_NULL and INFERRED_POSSIBLY_NULL is
     * reported only with the "is null" message, because checking stops at the first match.
     */
    val mapping = listOf(
      INFERRED_NULL_OR_UNDEFINED to "javascript.object.is.null.or.undefined",
      INFERRED_NULL to "javascript.object.is.null",
      INFERRED_UNDEFINED to "javascript.object.is.undefined",
      INFERRED_POSSIBLY_NULL to "javascript.object.is.possibly.null",
      INFERRED_POSSIBLY_UNDEFINED to "javascript.object.is.possibly.undefined",
      INFERRED_POSSIBLY_NULL_OR_UNDEFINED to "javascript.object.is.possibly.null.or.undefined"
    )
  }

  override fun createVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor =
    object : JSElementVisitor() {
      override fun visitJSReferenceExpression(node: JSReferenceExpression) {
        val parent = node.parent
        // Only the callee of a call (a in a()) or the qualifier of a member access (a in a.b) is
        // checked; a bare use of a is never reported.
        if (parent is JSCallExpression && parent.methodExpression === node ||
            parent is JSReferenceExpression && parent.qualifier === node) {
          checkNullabilityState(node)
        }
      }

      private fun checkNullabilityState(candidate: JSReferenceExpression) {
        if (!JSTypeGuardChecker.isNarrowableReference(candidate)) return
        val parent = candidate.parent
        // For a?.b the parent is an optional-chain owner, so a null or undefined a is tolerated
        // and nothing is reported.
        if (parent is JSElvisOwner && JSPsiImplUtils.isElvisOrInOptChain(parent)) return
        val decorators = JSTypeGuardChecker.getDecoratorsForExpression(candidate)
        // any stops at the first entry whose logDecoratorError returns true, so at most one
        // problem is registered per reference.
        DecoratorWithErrors.mapping.any { logDecoratorError(candidate, decorators, it.first, it.second) }
      }

      fun getReferenceName(expression: JSReferenceExpression): String {
        // Falls back to the literal "Object" in the message when no accurate name can be resolved.
        return JSSymbolUtil.getAccurateReferenceName(expression)?.qualifiedName ?: "Object"
      }

      private fun logDecoratorError(candidate: JSReferenceExpression,
                                    decorators: Set<TypeDecoration>,
                                    decorator: TypeDecoration, errorKey: String): Boolean {
        if (decorators.contains(decorator)) {
          holder.registerProblem(candidate as com.intellij.psi.PsiElement, JavaScriptBundle.message(errorKey, getReferenceName(candidate)),
                                 problemHighlightType())
          // Returning true here is what ends the any loop in checkNullabilityState.
          return true
        }
        return false
      }
    }

  /**
   * Open so subclasses can report with a different severity; the default defers to the severity
   * set in the inspection profile.
   */
  protected open fun problemHighlightType(): ProblemHighlightType {
    return ProblemHighlightType.GENERIC_ERROR_OR_WARNING
  }
}
