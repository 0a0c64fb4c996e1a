package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.openapi.vfs.VirtualFile

/**
 * The "close" request: the editor of the file was closed, the service reads it from disk again.
 */
class TypeScriptCloseEditorCommand(arguments: TypeScriptFileObject, val file: VirtualFile)
    : TypeScriptCommandWithArguments<TypeScriptFileObject>("close", arguments)
