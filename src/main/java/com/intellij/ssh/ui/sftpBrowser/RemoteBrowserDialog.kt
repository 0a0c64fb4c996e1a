/*
 * A dialog that shows a remote file tree and, on OK, records the selected node's path as the
 * provider spells it. An optional button asks for a name and creates a folder under the selected
 * node through the provider. It then drops that node's cached listing and reloads it, so the new
 * folder appears.
 */
package com.intellij.ssh.ui.sftpBrowser

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.ssh.SshBundle
import kotlinx.coroutines.runBlocking
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A dialog around a [RemoteBrowser]; OK gives the selected path in [selectedPath]. With [withCreateDirectoryButton]
 * a button creates a folder in the selected one.
 */
open class RemoteBrowserDialog(
  private val provider: RemoteBrowserProvider,
  project: Project?,
  private val foldersOnly: Boolean,
  hostName: String? = null,
  private val pathToExpand: String? = null,
  private val withCreateDirectoryButton: Boolean = false,
) : DialogWrapper(project) {
  /**
   * The browser is built on first use, which is createCenterPanel during init(). The dialog's
   * disposable is passed as its parent disposable, and pathToExpand is expanded at construction.
   */
  private val browser: RemoteBrowser by lazy { RemoteBrowser(provider, foldersOnly, disposable, pathToExpand) }

  var selectedPath: String? = null
    private set

  init {
    title = if (hostName != null) SshBundle.message("remote.browser.dialog.title.host", hostName) else SshBundle.message("remote.browser.dialog.title")
    // init() builds the dialog content and so calls createCenterPanel; the title is already set by
    // then.
    init()
  }

  override fun createCenterPanel(): JComponent {
    val panel = JPanel(BorderLayout())
    panel.add(browser, BorderLayout.CENTER)
    if (withCreateDirectoryButton) {
      val button = JButton(SshBundle.message("remote.browser.new.directory"))
      button.addActionListener { createDirectory() }
      panel.add(button, BorderLayout.SOUTH)
    }
    return panel
  }

  private fun createDirectory() {
    // Without a selection there is no parent folder, so nothing happens.
    val selection = browser.tree.selectionPath ?: return
    val name = Messages.showInputDialog(browser, SshBundle.message("remote.browser.new.directory.name"), SshBundle.message("remote.browser.new.directory"), null)
    // Cancel gives null, and empty or blank names are ignored.
    if (name.isNullOrBlank()) return
    val nodes = selection.path.map { it as RemoteBrowserTreeModel.Companion.Node }.toMutableList()
    try {
      // runBlocking holds the UI thread until the provider's suspend call finishes.
      runBlocking { provider.newDirectory(nodes, name) }
      // Dropping the parent's cached children makes the reload list the folder again, now with the
      // new folder.
      nodes.last().clearCachedData()
      browser.model.reload(selection)
    }
    catch (t: Exception) {
      // Faults are rethrown; errors expected from the remote file system are shown to the user in
      // an error dialog.
      if (provider.isUnexpectedException(t)) throw t
      Messages.showErrorDialog(browser, t.message.orEmpty(), SshBundle.message("remote.browser.new.directory"))
    }
  }

  override fun doOKAction() {
    // This is read before closing, so it reflects the selection at OK. It stays null after Cancel
    // or when nothing is selected.
    selectedPath = browser.getSelectedPath()
    super.doOKAction()
  }
}
