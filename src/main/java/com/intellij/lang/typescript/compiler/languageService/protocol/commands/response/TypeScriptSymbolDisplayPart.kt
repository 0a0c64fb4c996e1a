package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import kotlin.jvm.JvmField

/**
 * One piece of a service display text, e.g. text "(" of kind "punctuation" or text "x" of kind "parameterName".
 */
class TypeScriptSymbolDisplayPart {
    @JvmField var text: String = ""
    @JvmField var kind: String = ""
}
