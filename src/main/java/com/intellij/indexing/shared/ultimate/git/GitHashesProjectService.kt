package com.intellij.indexing.shared.ultimate.git

import com.intellij.indexing.shared.git.SharedGitHashesService
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * The git blob hashes of one project's work tree. It hands itself to the application's SharedGitHashesService, which
 * answers hash requests for files under its root while the project is open.
 */
@Service(Service.Level.PROJECT)
class GitHashesProjectService(project: Project) : GitHashesServiceBase(project) {
  init {
    service<SharedGitHashesService>().registerService(this, this)
  }
}
