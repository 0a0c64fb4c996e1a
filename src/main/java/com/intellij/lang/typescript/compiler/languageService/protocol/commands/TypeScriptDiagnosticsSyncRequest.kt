package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand
import com.intellij.lang.javascript.service.protocol.LocalFilePath

/**
 * A diagnostics request of one kind for a file, answered at once (the "...DiagnosticsSync" commands); the project's config is
 * sent when the file is not under a standard tsconfig.json.
 */
open class TypeScriptDiagnosticsSyncRequest(command: String, path: String, projectFileName: String?)
    : TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs>(command, TypeScriptFileWithConfigArgs(path).apply {
        this.projectFileName = projectFileName?.let { LocalFilePath.create(it) }
    }), JSLanguageServiceCacheableCommand
