package com.intellij.ssh.ui.unified

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import javax.swing.JComboBox

/**
 * Chooses one of the saved SSH machines; [reload] fills it from [SshConfigManager].
 */
class SshConfigComboBox(private val project: Project?,
                        @Suppress("UNUSED_PARAMETER") parentDisposable: Disposable,
                        @Suppress("UNUSED_PARAMETER") visibility: SshConfigVisibility) : JComboBox<SshConfig>() {
  /**
   * The chosen machine, or null when none is chosen.
   */
  val selectedPresentableId: SshConfig?
    get() = selectedItem as SshConfig?

  fun reload() {
    val selected = selectedPresentableId
    removeAllItems()
    SshConfigManager.getInstance(project).configs.forEach { addItem(it) }
    select(selected)
  }

  fun select(config: SshConfig?) {
    selectedItem = config
  }
}
