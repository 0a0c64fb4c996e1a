package com.intellij.docker.remote

import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.SimpleListCellRenderer
import javax.swing.JList

/**
 * Shows the compose services; while [isLoading] tells that they are still read from the files, the combo box shows
 * that instead of the item.
 */
class DockerComposeServiceListCellRenderer(private val isLoading: () -> Boolean) : SimpleListCellRenderer<String?>() {
  override fun customize(list: JList<out String?>, value: String?, index: Int, selected: Boolean, hasFocus: Boolean) {
    text = if (isLoading()) DockerBundle.message("DockerComposeCredentialsEditor.processing") else value.orEmpty()
  }
}
