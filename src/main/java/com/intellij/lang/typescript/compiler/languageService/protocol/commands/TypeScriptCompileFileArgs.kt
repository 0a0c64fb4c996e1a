package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.LocalFilePath

/**
 * What to emit: a file (or, without one, the whole project of the config), forced even when the options say not to emit
 * on save, with the emitted files and diagnostics in the answer when a rich response is asked for. The roots for the out
 * directory's macros are set only for the old settings with a macro in the out directory.
 */
class TypeScriptCompileFileArgs : TypeScriptFileWithConfigArgs() {
    @JvmField var forced: Boolean = false
    @JvmField var richResponse: Boolean = false
    @JvmField var contentRootForMacro: LocalFilePath? = null
    @JvmField var sourceRootForMacro: LocalFilePath? = null
}
