/*
 * Deferred no-argument action that, when run, parses typeStr through the factory and sets the
 * result as typedDecl's type reference.
 */
package com.intellij.ml.llm.kotlin.completion

import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtPsiFactory

class KotlinInlineCompletionContextCollectorUtilsWithExplicitTypeClosure(private val typedDecl: KtCallableDeclaration,
                          private val factory: KtPsiFactory,
                          private val typeStr: String) : () -> Unit {
    override fun invoke() {
        typedDecl.setTypeReference(factory.createType(typeStr))
    }
}
