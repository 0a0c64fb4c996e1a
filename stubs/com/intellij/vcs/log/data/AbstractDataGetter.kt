// Stand-in for the version control log's AbstractDataGetter: loads the data of commits, by their index in the log data.
package com.intellij.vcs.log.data

import com.intellij.openapi.vcs.VcsException

abstract class AbstractDataGetter<T> {
  /** The data of the commits, in the order of the indexes. */
  @Throws(VcsException::class)
  protected abstract fun loadCommitsData(commits: List<Int>): List<T>

  companion object {
    @JvmStatic
    @Throws(VcsException::class)
    fun <T> AbstractDataGetter<T>.getCommitDetails(commits: List<Int>): List<T> = loadCommitsData(commits)
  }
}
