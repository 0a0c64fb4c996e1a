/*
 * Sends the "ideGetElementType" command with file range arguments; the command is itself also a
 * JSLanguageServiceObject.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

class TypeScriptGetElementTypeCommand(args: TypeScriptFileRangeRequestArgs)
    : TypeScriptCommandWithArguments<TypeScriptFileRangeRequestArgs>("ideGetElementType", args), JSLanguageServiceObject
