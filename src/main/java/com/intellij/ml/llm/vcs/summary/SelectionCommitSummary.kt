package com.intellij.ml.llm.vcs.summary

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.vcs.log.Hash
import com.intellij.vcs.log.VcsCommitMetadata
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject
import git4idea.GitUtil
import git4idea.history.GitLogUtil
import git4idea.repo.GitRepository

class SelectionCommitSummary(
  project: Project,
  val file: VirtualFile,
  private val startLine: Int,
  private val endLine: Int) : GenerateCommitSummary(project) {

  /**
   * Computed once and shared by fetchCommitDetails and getFilters, so git runs at most once per
   * instance.
   */
  private val commits: List<VcsCommitMetadata> by lazy {
    val repository = repository
    val relativePath = VfsUtil.getRelativePath(file, repository.root)
    try {
      // Git's -L option limits the log to commits that touched lines startLine through endLine of
      // the file; it counts lines from one, the document from zero. On a VcsException the summary
      // gets an empty commit list.
      GitLogUtil.collectMetadata(project, repository.root, "-L${startLine + 1},${endLine + 1}:$relativePath").commits
    } catch (e: VcsException) {
      LOG.debug(e)
      emptyList()
    }
  }

  /**
   * The selection already fixes the file, so there are no preferred paths to set up.
   */
  override suspend fun setupPreferablePaths(project: Project) {}

  override val generatedFileName: String get() {
    val fileName = file.name
    return LLMBundle.message("action.ai.generated.summary.file.selection.name", fileName)
  }

  override val repository: GitRepository get() {
    return GitUtil.getRepositoryForFile(project, file)
  }



  override fun fetchCommitDetails(project: Project, repository: GitRepository): List<VcsCommitMetadata> {
    return commits
  }

  override val filters: VcsLogFilterCollection get() {
    // Limits the log view to exactly the commits found for the selection.
    return VcsLogFilterObject.collection(VcsLogFilterObject.fromHashes(commits.map { (it.id as Hash).asString() }))
  }
}
