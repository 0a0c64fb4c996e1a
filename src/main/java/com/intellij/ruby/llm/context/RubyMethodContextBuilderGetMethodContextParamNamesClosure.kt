package com.intellij.ruby.llm.context

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo

// The name of a parameter; a parameter without one is dropped.
internal object RubyMethodContextBuilderGetMethodContextParamNamesClosure : (ArgumentInfo) -> String? {
    override fun invoke(info: ArgumentInfo): String? = info.name
}
