package com.intellij.ruby.llm.refactoring

import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant

/**
 * Only a constant being assigned gets a context; a constant that is merely used gives none.
 */
internal class RubyNameSuggestionContextProviderGetContextClosure6(
    private val element: RConstant,
    private val receiver: RubyNameSuggestionContextProvider
) : () -> NameSuggestionContext? {

    override fun invoke(): NameSuggestionContext? {
        val parent = element.parent as? RAssignmentExpression ?: return null
        return if (parent.`object` == element) receiver.createConstantNameSuggestionContext(element, parent) else null
    }

}
