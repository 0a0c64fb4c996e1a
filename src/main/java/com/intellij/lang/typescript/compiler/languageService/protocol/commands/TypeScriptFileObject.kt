/*
 * Arguments naming one file, the base that the request argument classes extend.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.LocalFilePath

/**
 * Arguments that name one file.
 */
open class TypeScriptFileObject() : JSLanguageServiceObject {
    /**
     * Null until set, as after the no-argument constructor.
     */
    @JvmField var file: LocalFilePath? = null

    /**
     * Wraps the given path with LocalFilePath.create.
     */
    constructor(file: String) : this() {
        this.file = LocalFilePath.create(file)
    }
}
