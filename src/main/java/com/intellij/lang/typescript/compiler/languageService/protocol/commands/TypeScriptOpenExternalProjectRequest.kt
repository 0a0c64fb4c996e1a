/*
 * Builds an "ideOpenExternalProject" command from one file name, which serves as both the project
 * file name and its only root file, with type acquisition left disabled.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

class TypeScriptOpenExternalProjectRequest(projectFileName: String)
    : TypeScriptCommandWithArguments<OpenExternalProjectArgs>("ideOpenExternalProject",
                                                              OpenExternalProjectArgs(projectFileName,
                                                                                      arrayOf(ExternalFile(projectFileName))))
