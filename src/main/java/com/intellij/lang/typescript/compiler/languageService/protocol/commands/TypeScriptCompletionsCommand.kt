package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "completions" request: the entries (name, kind, modifiers) at a position.
 */
class TypeScriptCompletionsCommand(args: TypeScriptCompletionsRequestArgs)
    : TypeScriptCommandWithArguments<TypeScriptCompletionsRequestArgs>("completions", args)
