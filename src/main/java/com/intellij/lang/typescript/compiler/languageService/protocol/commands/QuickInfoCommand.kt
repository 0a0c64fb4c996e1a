package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "quickinfo" request: the kind and display line of the symbol at a position.
 */
class QuickInfoCommand(args: TypeScriptFileLocationRequestArgs)
    : TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs>("quickinfo", args)
