package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "compileOnSaveEmitFile" request: emits the output of a file or of a project.
 */
class TypeScriptCompileCommand(args: TypeScriptCompileFileArgs)
    : TypeScriptCommandWithArguments<TypeScriptCompileFileArgs>("compileOnSaveEmitFile", args)
