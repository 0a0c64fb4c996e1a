/*
 * Resolves the lookup through Git: it finds the repository that holds the directory and returns
 * the first URL of its remote named origin.
 */
package com.intellij.lang.javascript.git4idea

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import git4idea.repo.GitRepositoryManager

class PackageJsonGitServiceImpl : PackageJsonGitService {
  override fun getDirOriginUrl(project: Project, dir: VirtualFile): String? {
    val manager = GitRepositoryManager.getInstance(project)
    val repository = manager.getRepositoryForFile(dir) ?: return null
    // Null when the repository has no remote named origin.
    return repository.remotes.firstOrNull { it.name == "origin" }?.firstUrl
  }
}
