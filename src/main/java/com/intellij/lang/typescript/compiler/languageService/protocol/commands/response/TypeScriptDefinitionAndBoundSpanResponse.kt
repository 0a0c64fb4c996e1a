package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse

/**
 * tsserver's answer to "definitionAndBoundSpan": the declarations found and the span of the word asked about.
 */
class TypeScriptDefinitionAndBoundSpanResponse : JSLanguageServiceResponse {
    @JvmField var body: Body? = null

    class Body {
        @JvmField var definitions: Array<TypeScriptResponseCommon.FileSpan>? = null
        @JvmField var textSpan: TextSpan? = null
    }

    class TextSpan {
        @JvmField var start: TypeScriptResponseCommon.Location? = null
        @JvmField var end: TypeScriptResponseCommon.Location? = null
    }
}
