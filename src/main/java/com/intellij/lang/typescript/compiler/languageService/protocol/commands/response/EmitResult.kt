/*
 * Holds an emit outcome: a skip flag, false by default, and diagnostics, empty by default.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import kotlin.jvm.JvmField

class EmitResult {
    @JvmField var emitSkipped = false
    @JvmField var diagnostics: Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseInfo> = emptyArray()
}
