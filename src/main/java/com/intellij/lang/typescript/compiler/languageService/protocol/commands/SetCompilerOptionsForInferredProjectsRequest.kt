/*
 * Sends the "compilerOptionsForInferredProjects" command carrying the given compiler options
 * arguments.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

class SetCompilerOptionsForInferredProjectsRequest(args: SetCompilerOptionsForInferredProjectsArgs)
    : TypeScriptCommandWithArguments<SetCompilerOptionsForInferredProjectsArgs>("compilerOptionsForInferredProjects", args)
