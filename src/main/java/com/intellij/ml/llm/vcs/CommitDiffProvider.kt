/*
 * Supplies a diff text on demand: invoking it loads details of the selected commits, collects
 * their changes and passes them with the project to calculateDiff.
 */
package com.intellij.ml.llm.vcs

import com.intellij.openapi.project.Project
import com.intellij.vcs.log.VcsLogCommitSelection
import com.intellij.vcs.log.data.AbstractDataGetter.Companion.getCommitDetails
import com.intellij.vcs.log.data.VcsLogData
import com.intellij.vcs.log.util.VcsLogUtil

internal class CommitDiffProvider(
  private val logData: VcsLogData,
  private val selection: VcsLogCommitSelection,
  private val project: Project,
) : () -> String {
  override fun invoke(): String {
    // The selection ids are read when invoked, not at construction.
    val changes = VcsLogUtil.collectChanges(logData.commitDetailsGetter.getCommitDetails(selection.ids))
    return calculateDiff(changes, project)
  }
}
