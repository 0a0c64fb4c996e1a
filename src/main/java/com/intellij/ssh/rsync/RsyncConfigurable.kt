/*
 * Builds the rsync settings page and runs its connection test. createPanel creates three empty
 * AtomicReference holders and passes them, with this configurable, to the panel builder closure.
 * The row closures publish the components they create into these holders, and the test button
 * reads them later. testConnection writes the validation result into the shared status label and
 * then shows the label.
 */
package com.intellij.ssh.rsync

import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ssh.SshBundle
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.util.concurrent.atomic.AtomicReference

internal class RsyncConfigurable : BoundConfigurable(SshBundle.message("configurable.RsyncConfigurable.display.name"), "reference.settings.tools.rsync") {
  internal val optionsTextField = RawCommandLineEditor(RsyncConfigurableOptionsTextFieldClosure, RsyncConfigurableOptionsTextFieldClosure2)
  internal val testConnectionJBLabel = JBLabel()

  override fun createPanel(): DialogPanel {
    val restoreOptionsLink = AtomicReference<ActionLink?>()

    val shellPathTextField = AtomicReference<TextFieldWithBrowseButton?>()
    val rsyncPathTextField = AtomicReference<TextFieldWithBrowseButton?>()

    return panel(RsyncConfigurableCreatePanelClosure(rsyncPathTextField, this, restoreOptionsLink, shellPathTextField)).withBorder(JBUI.Borders.emptyTop(12)) as DialogPanel
  }

  /**
   * A null path or shell is passed on as an empty string. A null result from validateRsyncCommand
   * is shown as the success message, and any other returned string is shown as is.
   */
  internal fun testConnection(path: String?, shell: String?, options: String?) {
    testConnectionJBLabel.text = RsyncStatusService.validateRsyncCommand(path ?: "", options, shell ?: "", toCheck = true) ?: SshBundle.message("rsync.test.connection.successful")
    testConnectionJBLabel.isVisible = true
  }

}
