/*
 * Helpers that scan symbol display parts, pieces with a kind and a text, to extract a function
 * signature. Parentheses count only as "punctuation" parts, and a deque serves as the nesting
 * stack. Scanners return the next index to read, or -1 when the parts run out first.
 */
@file:JvmName("TypeScriptServerServiceCompletionEntryKt")

package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSymbolDisplayPart
import com.intellij.openapi.util.Couple
import com.intellij.util.containers.ContainerUtil
import java.util.ArrayDeque

internal val FUNCTION_TYPES: Set<String> = ContainerUtil.newHashSet("call", "method", "function", "local function")
internal val DEFAULT_SIGNATURE = Couple.of("(...)", null)

internal fun readFunctionSignature(
    parts: Array<TypeScriptSymbolDisplayPart>,
    startIndex: Int,
    signature: StringBuilder
): Int {
    // The stack starts at depth one and "(" is already written, so the caller must start just
    // after the opening parenthesis.
    val openedBraces = ArrayDeque<Boolean?>() //braces stack
    openedBraces.add(true)
    signature.append("(")

    val length = parts.size
    for (i in startIndex..<length) {
        val part = parts[i]

        if (isOpenBrace(part)) {
            openedBraces.add(true)
        }
        else if (isCloseBrace(part)) {
            openedBraces.pop()
            // Depth zero means the outer list closed; for a closing parenthesis at index 3 this
            // returns 4.
            if (openedBraces.isEmpty()) {
                signature.append(")")
                return i + 1
            }
        }

        TypeScriptLanguageServiceResponseParser.appendText(signature, part)
    }


    // Unclosed list: the signature is still closed, but -1 signals failure.
    signature.append(")")
    return -1
}

internal fun skipWhitespaces(parts: Array<TypeScriptSymbolDisplayPart>, startIndex: Int): Int {
    // If every remaining part is a space, indexOfFirst gives -1 and the result is startIndex - 1.
    val i = parts.asSequence().drop(startIndex).indexOfFirst { it.kind != "space" }

    return i + startIndex
}

internal fun skipDescriptionBraces(parts: Array<TypeScriptSymbolDisplayPart>): Int {
    val braces = ArrayDeque<Boolean?>()
    var firstBraceAdded = false

    val length = parts.size
    for (i in 0..<length) {
        val part = parts[i]

        if (firstBraceAdded) {
            fillBraces(braces, part)
            if (braces.isEmpty()) {
                return i + 1
            }
        }
        else if (isOpenBrace(part)) {
            // A '(' directly followed by a parameter name opens the parameter list itself, so its
            // index is returned.
            if (i + 1 < parts.size && "parameterName" == parts[i + 1].kind) {
                return i
            }

            // Otherwise the first group is a description, e.g. "(", "method", ")", " ", "foo",
            // which is skipped, giving 3.
            braces.add(true)
            firstBraceAdded = true
        }
    }
    return -1
}

private fun fillBraces(braces: ArrayDeque<Boolean?>, part: TypeScriptSymbolDisplayPart) {
    if ("punctuation" == part.kind) {
        val text = part.text
        if (")" == text) {
            braces.pop()
        }
        else if ("(" == text) {
            braces.add(true)
        }
    }
}

private fun isOpenBrace(part: TypeScriptSymbolDisplayPart): Boolean {
    return "punctuation" == part.kind && "(" == part.text
}

private fun isCloseBrace(part: TypeScriptSymbolDisplayPart): Boolean {
    return "punctuation" == part.kind && ")" == part.text
}
