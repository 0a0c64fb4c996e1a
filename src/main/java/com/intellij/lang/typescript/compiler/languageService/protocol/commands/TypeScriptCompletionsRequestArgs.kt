package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The position completion was invoked at.
 */
class TypeScriptCompletionsRequestArgs : TypeScriptFileLocationRequestArgs()
