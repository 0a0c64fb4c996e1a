package com.intellij.ruby.llm.refactoring

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier

/**
 * The context of a variable or parameter rename: the code where the name is used.
 */
internal object RubyVariableContextUtil {
    /**
     * The method the variable is assigned in, where its uses are; outside a method, the assignment.
     */
    fun createLocalVariableContext(variable: RIdentifier, parentAssignment: RAssignmentExpression): String {
        val method = PsiTreeUtil.getParentOfType(variable, RMethod::class.java)
        return method?.text ?: parentAssignment.text
    }

    fun createFunctionArgumentContext(function: RMethod): String = RubyMethodContextUtil.createFunctionContext(function)

    fun createMethodArgumentContext(parentCls: RContainer, method: RMethod): String =
        RubyMethodContextUtil.createMethodContext(parentCls, method)
}
