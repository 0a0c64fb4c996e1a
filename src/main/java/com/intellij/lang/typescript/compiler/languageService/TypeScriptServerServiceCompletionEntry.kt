/*
 * Wraps one completion entry detail from the TypeScript server and builds an IDE lookup element
 * from it. For function-like kinds, the signature getter walks the display parts: it skips a
 * leading parenthesized description, finds the opening parenthesis, reads the balanced parameter
 * list, then takes the text after a colon as the return type. A failed step falls back to a
 * generic "(...)" signature or a null return type.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.javascript.completion.JSInsertHandler
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse
import com.intellij.openapi.util.Couple

class TypeScriptServerServiceCompletionEntry(
    private val myDetail: TypeScriptCompletionResponse.CompletionEntryDetail
) : TypeScriptService.CompletionEntryBase() {
    /**
     * Throws a null pointer exception when the server sent no name.
     */
    override val name: String
        get() = myDetail.name!!

    override fun createLookupElement(): LookupElement {
        val kind = myDetail.kind
        val isFunction = FUNCTION_TYPES.contains(kind)
        val lookupString = name
        // Only function-like kinds parse a signature; other kinds render with null.
        val signatureAndReturn = if (isFunction) signatureAndResultType else null

        val builder = LookupElementBuilder.create(lookupString, lookupString)
            .withRenderer(
                TypeScriptServiceLookupElementRenderer(
                    lookupString,
                    kind, myDetail.kindModifiers, signatureAndReturn, myDetail.displayParts
                )
            )
            .withInsertHandler(JSInsertHandler.DEFAULT)

        val item = builder

        if (isFunction) {
            val signatureAndReturn1 = signatureAndReturn!!
            val signature = signatureAndReturn1.first
            // Empty parentheses are forced only for a parsed signature starting with "()", e.g. a
            // no-argument method; the "(...)" fallback and any other signature force parameter
            // completion.
            val forcedCompleteFunctionType: JSInsertHandler.ForcedCompleteFunctionType =
                if (signature != null && signatureAndReturn !== DEFAULT_SIGNATURE && signature.startsWith("()")) {
                    JSInsertHandler.ForcedCompleteFunctionType.EMPTY_PARAMETERS
                } else {
                    JSInsertHandler.ForcedCompleteFunctionType.WITH_PARAMETERS
                }

            item.putUserData(JSInsertHandler.FORCED_COMPLETE_FUNCTION, forcedCompleteFunctionType)
        }

        return item
    }

    private val signatureAndResultType: Couple<String?>
        get() {
            val parts = myDetail.displayParts
            if (parts.isNullOrEmpty()) {
                return DEFAULT_SIGNATURE
            }

            val indexToStart = skipDescriptionBraces(parts)
            if (TypeScriptLanguageServiceResponseParser.isInvalidPlace(parts, indexToStart)) {
                return DEFAULT_SIGNATURE
            }

            // From the start found above, locate the parameter list's opening parenthesis.
            val indexToStartReadParameter = TypeScriptLanguageServiceResponseParser.waitSymbolWithoutBrace(parts, indexToStart, '(')
            if (TypeScriptLanguageServiceResponseParser.isInvalidPlace(parts, indexToStartReadParameter)) {
                return DEFAULT_SIGNATURE
            }

            // Space parts are skipped so reading starts at real content.
            var cursor = skipWhitespaces(parts, indexToStartReadParameter)
            if (TypeScriptLanguageServiceResponseParser.isInvalidPlace(parts, cursor)) {
                return DEFAULT_SIGNATURE
            }

            val signature = StringBuilder()

            // Reads up to and including the matching ')' and returns the index after it.
            cursor = readFunctionSignature(parts, cursor, signature)
            // When the read did not end at a valid place, the partial signature is kept but no
            // return type is read.
            if (TypeScriptLanguageServiceResponseParser.isInvalidPlace(parts, cursor)) {
                return Couple.of(signature.toString(), null)
            }

            cursor = TypeScriptLanguageServiceResponseParser.waitSymbolWithoutBrace(parts, indexToStart, ':')
            if (TypeScriptLanguageServiceResponseParser.isInvalidPlace(parts, cursor)) {
                return Couple.of(signature.toString(), null)
            }

            // The text after the colon becomes the return type.
            val restText = TypeScriptLanguageServiceResponseParser.readRestText(parts, cursor)

            return Couple.of(signature.toString(), restText)
        }
}
