package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "semanticDiagnosticsSync" request: the semantic errors of a file.
 */
class SemanticDiagnosticsSyncRequest(path: String, projectFileName: String?)
    : TypeScriptDiagnosticsSyncRequest("semanticDiagnosticsSync", path, projectFileName)
