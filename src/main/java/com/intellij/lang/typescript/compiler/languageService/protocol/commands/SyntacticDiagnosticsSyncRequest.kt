package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "syntacticDiagnosticsSync" request: the syntactic errors of a file.
 */
class SyntacticDiagnosticsSyncRequest(path: String, projectFileName: String?)
    : TypeScriptDiagnosticsSyncRequest("syntacticDiagnosticsSync", path, projectFileName)
