package com.intellij.ruby.llm.refactoring

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer

/**
 * The context of a method rename: the method's code, inside the header of the class or module it
 * is defined in when there is one.
 */
internal object RubyMethodContextUtil {
    fun createFunctionContext(function: RMethod): String = function.text

    /**
     * For example `class Cart\n  def total\n  end\nend`: the class's other members are left out.
     */
    fun createMethodContext(parentCls: RContainer, method: RMethod): String {
        val keyword = if (parentCls is RClass) "class" else "module"
        return "$keyword ${parentCls.name}\n  ${method.text}\nend"
    }
}
