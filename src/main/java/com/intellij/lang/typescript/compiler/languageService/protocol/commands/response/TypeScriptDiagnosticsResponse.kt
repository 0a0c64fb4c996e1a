package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse
import com.intellij.lang.javascript.service.protocol.LocalFilePath

/**
 * Errors for several files: infos from a project-wide check, diagnostics from a compile.
 */
class TypeScriptDiagnosticsResponse : JSLanguageServiceResponse {
    @JvmField var infos: Array<DiagnosticsResponseInfo>? = null
    @JvmField var diagnostics: Array<DiagnosticsResponseInfo> = emptyArray()

    /**
     * The errors of one file.
     */
    class DiagnosticsResponseInfo {
        @JvmField var file: LocalFilePath? = null
        @JvmField var diagnostics: Array<DiagnosticsResponseDiagnostics>? = null
    }

    /**
     * One error as tsserver reports it: its range, message, code, category ("error", "warning", "suggestion", "message") and
     * source (null for the compiler, else a plug-in such as tslint).
     */
    class DiagnosticsResponseDiagnostics {
        @JvmField var start: TypeScriptResponseCommon.Location? = null
        @JvmField var end: TypeScriptResponseCommon.Location? = null
        @JvmField var text: String? = null
        @JvmField var code: Int = 0
        @JvmField var category: String? = null
        @JvmField var source: String? = null
    }
}
