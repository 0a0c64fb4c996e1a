package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * The "geterrForProject" request: the errors of every file of the file's project, sent later as events.
 */
class TypeScriptGetProjectErrCommand(path: String)
    : TypeScriptCommandWithArguments<TypeScriptGetProjectErrCommand.Args>("geterrForProject", Args(path)) {
    class Args(path: String) : TypeScriptFileObject(path) {
        @JvmField var delay: Int = 0
    }
}
