package com.intellij.ruby.llm.context

// Keeps only the parameters whose name is not empty.
internal object RubyMethodContextBuilderGetMethodContextParamNamesClosure2 : (String) -> Boolean {
    override fun invoke(name: String): Boolean = name.isNotEmpty()
}
