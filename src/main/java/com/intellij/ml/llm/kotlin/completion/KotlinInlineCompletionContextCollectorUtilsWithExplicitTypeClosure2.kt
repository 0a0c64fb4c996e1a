/*
 * Deferred no-argument action that binds an action to a declaration and applies it to that
 * declaration when invoked.
 */
package com.intellij.ml.llm.kotlin.completion

import org.jetbrains.kotlin.psi.KtCallableDeclaration

class KotlinInlineCompletionContextCollectorUtilsWithExplicitTypeClosure2(private val action: (KtCallableDeclaration) -> Unit,
                          private val typedDecl: KtCallableDeclaration) : () -> Unit {
    override fun invoke() {
        action(typedDecl)
    }

}
