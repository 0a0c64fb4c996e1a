package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand

/**
 * A tsserver request: the command name, and the arguments sent with it.
 */
open class TypeScriptCommandWithArguments<T : JSLanguageServiceObject>(private val command: String, @JvmField val arguments: T)
    : JSLanguageServiceSimpleCommand {
    override fun getCommand(): String = command

    override fun toSerializableObject(): JSLanguageServiceObject = arguments
}
