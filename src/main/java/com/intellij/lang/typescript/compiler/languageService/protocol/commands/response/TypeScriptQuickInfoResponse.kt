package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse

/**
 * The body of tsserver's answer to "quickinfo": the symbol's kind and its display line.
 */
class TypeScriptQuickInfoResponse : JSLanguageServiceResponse {
    @JvmField var kind: String? = null
    @JvmField var kindModifiers: String? = null
    @JvmField var start: TypeScriptResponseCommon.Location? = null
    @JvmField var end: TypeScriptResponseCommon.Location? = null
    @JvmField var displayString: String? = null
    @JvmField var documentation: String? = null
}
