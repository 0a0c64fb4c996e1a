/*
 * Adds two fields for tagging an image to a command-line-style dialog builder. The first is an
 * auto-completing repository combo box, filled from the image's existing repo tags. The second is
 * a free-text tag field whose apply, init and validation handlers are separate objects assigned to
 * the builder's field configuration.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.ComboBoxWithAutoCompletion
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.docker.utils.MutablePair
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.components.JBTextField

internal class DockerImageDashboardTabOnAddTagActionResultClosure(private val repoTags: List<String>,
                                                                  private val tab: DockerImageDashboardTab) : (FragmentedDialogCommandlineBuilder<MutablePair<String, String>>) -> Unit {
  override fun invoke(builder: FragmentedDialogCommandlineBuilder<MutablePair<String, String>>) {

    // Drops everything after the last colon, so "nginx:latest" becomes "nginx". A value with no
    // colon is kept whole, and one entry is produced per tag.
    val repositories = repoTags.map { it.substringBeforeLast(":") }
    val comboBox = ComboBoxWithAutoCompletion(
      CollectionComboBoxModel(repositories),
      tab.project,
      DockerBundle.message("DockerImageDashboardTab.tag.image.dialog.field.repository")
    )

    builder.staticComboBox(comboBox, configure = DockerImageDashboardTabOnAddTagActionResultClosure1x1)
    // The tag field shows a localized hint while it is empty.
    builder.staticText(JBTextField()) {
      emptyText = DockerBundle.message("DockerImageDashboardTab.tag.image.dialog.field.tag")
      apply = DockerImageDashboardTabOnAddTagActionResultClosure1x2x1
      init = DockerImageDashboardTabOnAddTagActionResultClosure1x2x2
      validation = DockerImageDashboardTabOnAddTagActionResultClosure1x2x3
    }
  }
}
