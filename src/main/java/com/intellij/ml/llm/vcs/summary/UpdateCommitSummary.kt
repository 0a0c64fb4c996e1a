/*
 * Builds the VCS log filters used to summarize the commits an update brought into one Git
 * repository. The filter always contains a hash range from the update's start to its end. It also
 * adds a path filter when saved paths exist. Before filters are used, setupPreferablePaths can
 * seed the file filter with the directories the current user touched most in recent commits,
 * unless filters were already initialized.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.naturalSorted
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Consumer
import com.intellij.vcs.log.Hash
import com.intellij.vcs.log.VcsLogFilter
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.VcsLogProvider
import com.intellij.vcs.log.VcsLogRangeFilter
import com.intellij.vcs.log.VcsLogRootFilter
import com.intellij.vcs.log.VcsLogStructureFilter
import com.intellij.vcs.log.VcsLogUserFilter
import com.intellij.vcs.log.history.VcsLogDirectoryHistoryProvider
import com.intellij.vcs.log.impl.VcsProjectLog
import com.intellij.vcs.log.ui.filter.FilterPair
import com.intellij.vcs.log.ui.filter.VcsLogClassicFilterUi
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject
import com.intellij.vcsUtil.VcsUtil

import git4idea.GitCommit
import git4idea.history.GitHistoryUtils
import git4idea.repo.GitRepository
import git4idea.update.HashRange

import java.util.TreeMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateCommitSummary(project: Project, private val repo: GitRepository, private val hashRange: HashRange) : GenerateCommitSummary(project) {

  override val repository: GitRepository
    get() = repo

  override val generatedFileName: String
    get() = UpdateCommitSummary.name

  override val filters: VcsLogFilterCollection
    get() {
    val paths = getSavedPaths(project)
    var pathFilter: VcsLogFilter? = null
    if (paths != null) {
      // The `!!` means this getter throws if the project log manager is null.
      val logManger = VcsProjectLog.getInstance(project).logManager!!
      val dataManger = logManger.dataManager
      val providers = dataManger.logProviders
      pathFilter = VcsLogDirectoryHistoryProvider.createPathsFilter(project, providers, paths)
      // When the directory-history provider returns no filter, each saved path is mapped through
      // VcsUtil.getLastCommitPath and used as a plain path filter.
      if (pathFilter == null)
        pathFilter = VcsLogFilterObject.fromPaths(paths.map { VcsUtil.getLastCommitPath(project, it) })
    }

    val firstHash = hashRange.start.asString()
    val secondHash = hashRange.end.asString()

    val commitReference = VcsLogRangeFilter.RefRange(firstHash, secondHash)
    val commitFilter = VcsLogFilterObject.fromRange(listOf(commitReference))
    // If no paths were saved, pathFilter stays null and only the hash range filter applies.
    return VcsLogFilterObject.collection(pathFilter, commitFilter)
  }

  override suspend fun setupPreferablePaths(project: Project) {
    // Returning early keeps any filter that is already set, so preferred paths are computed only
    // the first time.
    if (isFiltersInitialized(project)) return
    val roots = project.getRootSet()
    val rootFilter: VcsLogRootFilter = VcsLogFilterObject.fromRoots(roots)

    // The history queries block, so they run on the Default dispatcher inside
    // coroutineToIndicator, which gives them a progress indicator.
    val preferablePaths = withContext(Dispatchers.Default) {
      coroutineToIndicator {
        getPreferablePaths(project)
      }}

    val pathFilter: VcsLogStructureFilter = VcsLogFilterObject.fromPaths(preferablePaths.map { VcsUtil.getFilePath(it, true) })

    val properties = project.service<GenerateCommitsSummaryLogProperties>()
    val fileFilterModel = VcsLogClassicFilterUi.FileFilterModel(roots, properties, null)
    // The filter is written through the file filter model backed by the project's
    // GenerateCommitsSummaryLogProperties service.
    fileFilterModel.setFilter(FilterPair(pathFilter, rootFilter))
  }

  companion object {
    val name
      get(): String = LLMBundle.message("action.ai.generated.summary.update.file.name")

    private fun getPreferablePaths(project: Project): List<String> {
      val currentUserCommits = mutableMapOf<VirtualFile, List<Hash>>()
      val logProviders = VcsProjectLog.getLogProviders(project)
      logProviders.forEach { (root: VirtualFile, provider: VcsLogProvider) ->
        val currentUser = provider.getCurrentUser(root) ?: return@forEach
        val userFilter: VcsLogUserFilter = VcsLogFilterObject.fromUser(currentUser)

        val commitCountFilter = VcsLogFilterObject.collection(userFilter)

        // The registry value caps how many of the user's commits are read per root.
        val limit: Int = Registry.intValue("llm.generate.commits.summary.recent.path.commit.count")
        val commits = provider.getCommitsMatchingFilter(root, commitCountFilter, limit)
          .filter { commit -> commit.parents.size == 1 }

        currentUserCommits[root] = commits.map { it.id }
      }
      val affectedPathsList = mutableListOf<FilePath>()
      currentUserCommits.forEach { (root: VirtualFile, commits: List<Hash>) ->
        val commitConsumer = Consumer { commit: GitCommit -> affectedPathsList.addAll(commit.affectedPaths) }
        GitHistoryUtils.loadDetails(project, root, commitConsumer, *(GitHistoryUtils.formHashParameters(project, commits.map { it.asString() })))
      }
      val roots: List<String> = logProviders.keys.map { it.path }
      // count how often each directory was touched, skipping the repository roots
      val sorted = affectedPathsList
        .map { if (!it.isDirectory) it.parentPath ?: it else it }.naturalSorted()
        .fold(TreeMap<String, Int>()) { acc, it ->
          if (it.path !in roots) acc.merge(it.path, 1, Int::plus)
          acc
        }
      // the five most frequently touched directories, most frequent first
      return sorted.entries.sortedByDescending { it.value }
        .map { it.key }
        .take(5)
    }
  }
}
