package com.intellij.ruby.llm.context

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil

internal object RubyContextUtil {
    /**
     * The method's name as Ruby documentation writes it, after the class or module it is defined
     * in: `Shop::Cart#total`; a method outside any class or module goes by its name alone.
     */
    fun getMethodSignature(method: RMethod): String {
        val container = RubyPsiUtil.getContainingRClassOrModule(method) ?: return method.name ?: ""
        return RContainerPresentationUtil.getHumanizedFQN(container.fqn) + "#" + method.name
    }
}
