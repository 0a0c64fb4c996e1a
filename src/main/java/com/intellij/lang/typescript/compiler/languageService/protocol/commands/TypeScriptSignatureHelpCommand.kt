package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "signatureHelp" request: the signatures of the call around a position.
 */
class TypeScriptSignatureHelpCommand(args: TypeScriptFileLocationRequestArgs)
    : TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs>("signatureHelp", args)
