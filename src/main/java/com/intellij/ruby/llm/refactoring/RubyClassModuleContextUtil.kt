package com.intellij.ruby.llm.refactoring

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule

/**
 * The context of a class or module rename: its whole definition, which shows what it holds and
 * how its own code refers to it.
 */
internal object RubyClassModuleContextUtil {
    fun createClassContext(cls: RClass): String = cls.text

    fun createModuleContext(module: RModule): String = module.text
}
