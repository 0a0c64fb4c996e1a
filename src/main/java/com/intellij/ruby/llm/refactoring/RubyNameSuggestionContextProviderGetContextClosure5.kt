package com.intellij.ruby.llm.refactoring

import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier

/**
 * An identifier is a local variable when it is the target of an assignment, or a parameter when it
 * stands in a method's signature (of a method in a class or module, or of a standalone function);
 * any other identifier gives no context.
 */
internal class RubyNameSuggestionContextProviderGetContextClosure5(
    private val element: RIdentifier,
    private val receiver: RubyNameSuggestionContextProvider
) : () -> NameSuggestionContext? {

    override fun invoke(): NameSuggestionContext? {
        val parent = element.parent
        if (parent is RAssignmentExpression && parent.`object` == element) {
            return receiver.createLocalVariableNameSuggestionContext(element, parent)
        }
        val argument = PsiTreeUtil.getParentOfType(element, RArgument::class.java) ?: return null
        val method = PsiTreeUtil.getParentOfType(argument, RMethod::class.java) ?: return null
        val parentCls = receiver.getParentClassOrModule(method)
        return if (parentCls != null) receiver.createMethodArgumentNameSuggestionContext(parentCls, method, argument)
        else receiver.createFunctionArgumentNameSuggestionContext(method, argument)
    }

}
