/*
 * Sends the "projectInfo" command with the given project info arguments.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

class ProjectInfoRequest(args: ProjectInfoRequestArgs)
  : TypeScriptCommandWithArguments<ProjectInfoRequestArgs>("projectInfo", args)
