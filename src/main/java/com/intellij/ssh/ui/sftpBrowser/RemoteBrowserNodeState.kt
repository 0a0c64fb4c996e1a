package com.intellij.ssh.ui.sftpBrowser

import com.intellij.openapi.util.ClearableLazyValue

/**
 * One remote file of a browser tree; its children are listed once and kept until [clearCachedData].
 */
abstract class RemoteBrowserNodeState {
  abstract val name: String
  abstract val nameOverride: String?
  abstract val isDir: Boolean

  val children: ClearableLazyValue<List<RemoteBrowserNodeState>> = ClearableLazyValue.create { loadChildren() }

  protected abstract fun loadChildren(): List<RemoteBrowserNodeState>

  open fun clearCachedData() {
    children.drop()
  }
}
