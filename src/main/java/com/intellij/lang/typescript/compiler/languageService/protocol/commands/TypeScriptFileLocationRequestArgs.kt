package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * A position in a file; line and offset count from 1.
 */
open class TypeScriptFileLocationRequestArgs : TypeScriptFileWithConfigArgs() {
    @JvmField var line: Int = 0
    @JvmField var offset: Int = 0
}
