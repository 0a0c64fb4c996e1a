package com.intellij.ssh.ui.sftpBrowser

import com.intellij.ssh.RemoteFileObject

/**
 * A remote file over SFTP; children are sorted by name, and only folders are listed in folders-only mode.
 */
class SftpRemoteBrowserNodeState(
  val file: RemoteFileObject,
  private val foldersOnly: Boolean,
  override val nameOverride: String? = null,
) : RemoteBrowserNodeState() {
  override val name: String get() = nameOverride ?: file.name()

  override val isDir: Boolean by lazy { file.isDir() }

  override fun loadChildren(): List<RemoteBrowserNodeState> =
    file.list()
      .filter { !foldersOnly || it.isDir() }
      .sortedBy { it.name() }
      .map { SftpRemoteBrowserNodeState(it, foldersOnly) }

  override fun clearCachedData() {
    file.clearCachedData()
    super.clearCachedData()
  }
}
