/*
 * Wraps the commit metadata fetch for one repository as a suspending call, running that blocking
 * fetch under a progress indicator.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.vcs.log.VcsCommitMetadata

import git4idea.repo.GitRepository

internal class CommitMetadataTask(private val summary: GenerateCommitSummary,
                                  private val repository: GitRepository) {
  suspend operator fun invoke(): List<VcsCommitMetadata> = coroutineToIndicator {
    summary.fetchCommitDetails(summary.project, repository)
  }
}
