package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * A range in a file; lines and offsets count from 1, the end is exclusive.
 */
open class TypeScriptFileRangeRequestArgs : TypeScriptFileWithConfigArgs() {
    @JvmField var startLine: Int = 0
    @JvmField var startOffset: Int = 0
    @JvmField var endLine: Int = 0
    @JvmField var endOffset: Int = 0
}
