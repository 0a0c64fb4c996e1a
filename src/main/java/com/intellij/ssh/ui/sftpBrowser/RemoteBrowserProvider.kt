package com.intellij.ssh.ui.sftpBrowser

/**
 * The file system a [RemoteBrowser] shows.
 */
interface RemoteBrowserProvider {
  fun getRootNode(foldersOnly: Boolean): RemoteBrowserNodeState

  fun pathToString(selectionPath: MutableList<RemoteBrowserTreeModel.Companion.Node>): String

  /**
   * The names from the root down to the file at [path].
   */
  fun pathStringToNames(path: String): List<String>

  suspend fun newDirectory(selectionPath: MutableList<RemoteBrowserTreeModel.Companion.Node>, dirName: String)

  /**
   * False for the errors a remote file system is expected to give (shown to the user), true for faults (logged).
   */
  fun isUnexpectedException(t: Throwable): Boolean
}
