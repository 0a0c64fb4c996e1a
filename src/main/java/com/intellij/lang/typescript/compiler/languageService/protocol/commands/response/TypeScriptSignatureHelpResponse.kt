/*
 * Holds tsserver's answer about the call at the caret as plain fields: the signatures on offer,
 * which of them is selected, and which argument the caret is in. Each signature is stored as
 * display-part arrays for its prefix, separator and suffix, plus a list of parameters that each
 * carry their own parts.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse

/**
 * The body of tsserver's answer to "signatureHelp": the signatures of the call, each as display parts.
 */
class TypeScriptSignatureHelpResponse : JSLanguageServiceResponse {
    @JvmField var items: Array<SignatureHelpItem>? = null
    /**
     * Index into items of the signature the service selects.
     */
    @JvmField var selectedItemIndex: Int = 0
    /**
     * Position of the argument the caret is in, among argumentCount arguments.
     */
    @JvmField var argumentIndex: Int = 0
    @JvmField var argumentCount: Int = 0

    class SignatureHelpItem {
        @JvmField var isVariadic: Boolean = false
        @JvmField var prefixDisplayParts: Array<TypeScriptSymbolDisplayPart>? = null
        @JvmField var suffixDisplayParts: Array<TypeScriptSymbolDisplayPart>? = null
        @JvmField var separatorDisplayParts: Array<TypeScriptSymbolDisplayPart>? = null
        @JvmField var parameters: Array<SignatureHelpParameter>? = null
    }

    class SignatureHelpParameter {
        @JvmField var name: String? = null
        @JvmField var isOptional: Boolean = false
        @JvmField var displayParts: Array<TypeScriptSymbolDisplayPart>? = null
    }
}
