// Stand-in for the host platform's LSP client API: a server descriptor whose root is the project's base folder.
package com.intellij.platform.lsp.api

import com.intellij.openapi.project.Project

abstract class ProjectWideLspServerDescriptor(project: Project, presentableName: String)
  : LspServerDescriptor(project, presentableName, *listOfNotNull(project.baseDir).toTypedArray())
