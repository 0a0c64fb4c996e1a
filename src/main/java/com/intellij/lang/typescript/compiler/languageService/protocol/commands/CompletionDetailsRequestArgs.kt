/*
 * Adds the array of completion entry names to the inherited request arguments.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

class CompletionDetailsRequestArgs(val entryNames: Array<String>) : TypeScriptFileLocationRequestArgs()
