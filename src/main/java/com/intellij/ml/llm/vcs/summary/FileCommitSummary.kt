/*
 * Sets up a commit summary over the history of chosen file paths, giving the GenerateCommitSummary
 * base its output file name, Git repository and log filters. The filters combine three parts: the
 * paths, commits reachable from HEAD, and an optional date range read from saved log properties.
 * The paths use the directory-history filter when one can be built, otherwise the last-commit path
 * of each file.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.VcsLogFilterCollection.DATE_FILTER
import com.intellij.vcs.log.history.VcsLogDirectoryHistoryProvider
import com.intellij.vcs.log.impl.VcsProjectLog
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject.collection
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject.fromBranch
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject.fromDates
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject.fromPaths
import com.intellij.vcsUtil.VcsUtil.getLastCommitPath

import git4idea.GitUtil
import git4idea.repo.GitRepository

import java.util.Date

class FileCommitSummary(project: Project, val paths: List<FilePath>)
  : GenerateCommitSummary(project) {
  override val generatedFileName: String get() {
    return LLMBundle.message("action.ai.generated.summary.file.name")
  }

  override val repository: GitRepository get() {
    // Only the first path picks the repository, and first() throws on an empty list.
    return GitUtil.getRepositoryForFile(project, paths.first())
  }

  override val filters: VcsLogFilterCollection get() {
    // The !! throws if the project log has no manager yet.
    val logManager = VcsProjectLog.getInstance(project).logManager!!
    val pathsFilter = VcsLogDirectoryHistoryProvider.createPathsFilter(project,
                                                                       logManager.dataManager.logProviders,
                                                                       paths)
                      ?: fromPaths(paths.map { getLastCommitPath(project, it) })
    val hashFilter = fromBranch("HEAD")
    val date = getDate(project)
    // Values are parsed as epoch milliseconds, first as the lower bound and last as the upper:
    // ["1000","2000"] gives after 1000 and before 2000, and a single "1000" sets both. A blank or
    // missing value leaves that bound null, and text that is not a number makes toLong throw.
    val after = date?.firstOrNull()?.takeIf { it.isNotBlank() }?.let { Date(it.toLong()) }
    val before = date?.lastOrNull()?.takeIf { it.isNotBlank() }?.let { Date(it.toLong()) }
    val dateFilter = fromDates(after, before)
    return collection(dateFilter, pathsFilter, hashFilter)
  }

  /**
   * Reads the values stored under the date filter's name in the project's summary log properties.
   */
  private fun getDate(project: Project): List<String>? {
    return project.service<GenerateCommitsSummaryLogProperties>().getFilterValues(DATE_FILTER.name)
  }
}
