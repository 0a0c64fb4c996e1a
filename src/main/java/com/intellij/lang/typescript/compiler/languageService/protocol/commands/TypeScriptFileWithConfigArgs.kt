package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.LocalFilePath

/**
 * A file and, when known, the config (tsconfig.json) of the project it is to be read in.
 */
open class TypeScriptFileWithConfigArgs() : TypeScriptFileObject() {
    @JvmField var projectFileName: LocalFilePath? = null

    constructor(file: String) : this() {
        this.file = LocalFilePath.create(file)
    }
}
