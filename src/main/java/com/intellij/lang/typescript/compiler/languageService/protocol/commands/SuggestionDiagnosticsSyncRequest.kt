package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "suggestionDiagnosticsSync" request: the suggestion errors of a file.
 */
class SuggestionDiagnosticsSyncRequest(path: String, projectFileName: String?)
    : TypeScriptDiagnosticsSyncRequest("suggestionDiagnosticsSync", path, projectFileName)
