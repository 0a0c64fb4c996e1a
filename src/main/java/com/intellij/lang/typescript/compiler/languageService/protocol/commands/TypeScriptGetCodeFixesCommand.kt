package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "getCodeFixes" request: the fixes the service has for the given error codes over a range of a file.
 */
class TypeScriptGetCodeFixesCommand(arguments: TypeScriptGetCodeFixesRequestArgs)
    : TypeScriptCommandWithArguments<TypeScriptGetCodeFixesRequestArgs>("getCodeFixes", arguments)

class TypeScriptGetCodeFixesRequestArgs : TypeScriptFileRangeRequestArgs() {
    @JvmField var errorCodes: IntArray = IntArray(0)
}
