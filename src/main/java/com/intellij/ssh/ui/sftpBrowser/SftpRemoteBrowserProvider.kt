/*
 * Adapts an SftpChannel for the remote browser. It roots the tree at the remote "/" file, builds
 * path strings from node names, and creates directories through the channel.
 */
package com.intellij.ssh.ui.sftpBrowser

import com.intellij.ssh.SshException
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.impl.sshj.createDirectories
import com.intellij.util.ExceptionUtil

class SftpRemoteBrowserProvider(val sftpChannel: SftpChannel) : RemoteBrowserProvider {
  /**
   * Every node must carry an SftpRemoteBrowserNodeState, otherwise this throws.
   */
  override fun pathToString(selectionPath: MutableList<RemoteBrowserTreeModel.Companion.Node>): String {
    return selectionPath.map {
      it.state as? SftpRemoteBrowserNodeState ?: error("Expected SftpRemoteBrowserNodeState but found ${it.state.javaClass.name}")
    }.joinToString("/") {
      it.name
    }
  }

  override suspend fun newDirectory(selectionPath: MutableList<RemoteBrowserTreeModel.Companion.Node>, dirName: String) {
    createDirectories(sftpChannel, "${pathToString(selectionPath)}/$dirName")
  }

  override fun pathStringToNames(path: String): List<String> {
    // Leading, doubled and trailing slashes give empty pieces, which are dropped, so "/home//u/"
    // becomes [home, u].
    return path.split("/").filter { it.isNotEmpty() }
  }

  override fun isUnexpectedException(t: Throwable): Boolean {
    // Any throwable whose cause chain holds no SshException counts as unexpected.
    return !ExceptionUtil.causedBy(t, SshException::class.java)
  }

  override fun getRootNode(foldersOnly: Boolean): SftpRemoteBrowserNodeState {
    return SftpRemoteBrowserNodeState(sftpChannel.file("/"), foldersOnly, "/")
  }
}
