package com.intellij.ruby.llm.refactoring

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant

/**
 * The context of a constant rename: the class or module that defines it, where its uses are; a
 * top-level constant gives its assignment.
 */
internal object RubyConstantContextUtil {
    fun createConstantContext(constant: RConstant, parentAssignment: RAssignmentExpression): String {
        val container = PsiTreeUtil.getParentOfType(constant, RContainer::class.java)
        return container?.text ?: parentAssignment.text
    }
}
