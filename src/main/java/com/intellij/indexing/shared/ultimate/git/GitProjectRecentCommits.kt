/*
 * Lists recent commits of the project's Git root, gated by the shared.index.project.git.commits
 * registry flag. It returns an empty list when the flag is off or no Git root is found.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.indexing.shared.ultimate.project.ProjectSharedIndexRecentCommits
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

class GitProjectRecentCommits : ProjectSharedIndexRecentCommits {
  override fun listRecentCommits(project: Project, indicator: ProgressIndicator): List<String> {
    if (!Registry.`is`("shared.index.project.git.commits")) return emptyList()
    val gitDir = resolveProjectGitRoot(project) ?: return emptyList()
    // Saves the indeterminate flag and pushes the indicator state so that the finally block
    // restores both, even if the Git call throws.
    val indeterminate = indicator.isIndeterminate
    indicator.pushState()
    try {
      indicator.isIndeterminate = true
      indicator.text = SharedIndexesBundle.message("progress.text.resolving.recent.git.commits")
      return ProjectGitHelper.logRecentCommits(project, gitDir)
    }
    finally {
      indicator.isIndeterminate = indeterminate
      indicator.popState()
    }
  }
}
