// Stand-in for the version control log's VcsLogCommitSelection: the commits selected in the log, by their index in the log data.
package com.intellij.vcs.log

interface VcsLogCommitSelection {
  val ids: List<Int>

  val commits: List<CommitId>

  val size: Int get() = ids.size

  companion object {
    @JvmStatic
    fun isEmpty(selection: VcsLogCommitSelection): Boolean = selection.size == 0

    @JvmStatic
    @JvmName("isEmptySelection")
    fun VcsLogCommitSelection.isEmpty(): Boolean = size == 0
  }
}
