package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse

/**
 * tsserver's answer to "completions" and "completionEntryDetails": the entries, with display parts when details were asked for.
 */
class TypeScriptCompletionResponse : JSLanguageServiceResponse {
    @JvmField var body: List<CompletionEntryDetail>? = null

    class CompletionEntryDetail {
        @JvmField var name: String? = null
        @JvmField var kind: String? = null
        @JvmField var kindModifiers: String? = null
        @JvmField var displayParts: Array<TypeScriptSymbolDisplayPart>? = null
    }
}
