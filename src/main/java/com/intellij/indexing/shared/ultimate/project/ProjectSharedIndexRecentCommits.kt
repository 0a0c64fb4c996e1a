package com.intellij.indexing.shared.ultimate.project

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project

/**
 * Lists a project's recent commits, newest first, so that a shared index built for one of them can be looked up.
 */
interface ProjectSharedIndexRecentCommits {
  fun listRecentCommits(project: Project, indicator: ProgressIndicator): List<String>
}
