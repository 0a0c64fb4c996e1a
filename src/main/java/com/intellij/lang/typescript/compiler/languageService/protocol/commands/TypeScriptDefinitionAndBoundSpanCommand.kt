package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "definitionAndBoundSpan" request: the declarations of the symbol at a position.
 */
class TypeScriptDefinitionAndBoundSpanCommand(args: TypeScriptFileLocationRequestArgs)
    : TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs>("definitionAndBoundSpan", args)
