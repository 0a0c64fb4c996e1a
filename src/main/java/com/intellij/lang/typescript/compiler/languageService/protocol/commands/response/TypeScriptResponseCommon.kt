package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import com.intellij.lang.javascript.service.protocol.LocalFilePath

/**
 * Shapes that several tsserver answers share.
 */
class TypeScriptResponseCommon {
    /**
     * A position; line and offset count from 1.
     */
    class Location {
        @JvmField var line: Int = 0
        @JvmField var offset: Int = 0
    }

    /**
     * A range in a file; the end is exclusive.
     */
    class FileSpan {
        @JvmField var file: LocalFilePath? = null
        @JvmField var start: Location? = null
        @JvmField var end: Location? = null
    }
}
