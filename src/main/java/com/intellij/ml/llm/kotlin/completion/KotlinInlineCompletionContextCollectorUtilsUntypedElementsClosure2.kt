/*
 * Predicate that is true for a non-function callable declaration lacking a type per hasType, and
 * for a lambda with no arrow or with any parameter lacking a type.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtFunctionNotStubbed
import org.jetbrains.kotlin.psi.KtLambdaExpression

// Matches declarations without an explicit type and lambdas with implicit or untyped parameters.
internal object KotlinInlineCompletionContextCollectorUtilsUntypedElementsClosure2: (PsiElement) -> Boolean {
    override fun invoke(e: PsiElement): Boolean {
        if (e is KtCallableDeclaration && e !is KtFunctionNotStubbed && !hasType(e)) {
            return true
        }
        if (e is KtLambdaExpression) {
            // A lambda without an arrow declares no parameters, so it counts as untyped.
            if (e.functionLiteral.arrow == null) {
                return true
            }
            return e.valueParameters.any { !hasType(it) }
        }
        return false
    }
}
