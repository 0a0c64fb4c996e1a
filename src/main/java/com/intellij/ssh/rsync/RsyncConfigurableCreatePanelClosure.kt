/*
 * Builds the rsync settings form in a Panel: the rsync path, arguments and shell path rows, two
 * more rows built by helper closures, then document listeners that react to edits. The
 * AtomicReference holders are shared with the row builders and are read only after every row has
 * been added, so an empty holder at that point throws UninitializedPropertyAccessException. On
 * Windows, editing the rsync path can also rewrite the shell path, and an information row is
 * added.
 */
package com.intellij.ssh.rsync

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ssh.SshBundle
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.util.PathUtil
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import javax.swing.event.DocumentEvent

/**
 * Each holder is passed both to a row builder and to the listeners below, so both refer to the
 * same field instance.
 */
internal class RsyncConfigurableCreatePanelClosure(
  private val rsyncPathTextField: AtomicReference<TextFieldWithBrowseButton?>,
  private val rsyncConfigurable: RsyncConfigurable,
  private val restoreOptionsLink: AtomicReference<ActionLink?>,
  private val shellPathTextField: AtomicReference<TextFieldWithBrowseButton?>
) : Function1<Panel, Unit> {

  override fun invoke(panel: Panel) {
    panel.row(SshBundle.message("rsync.settings.label.rsync.executable.path"),
              RsyncConfigurableCreatePanelClosure1x1(rsyncPathTextField))
    panel.row(SshBundle.message("rsync.settings.label.rsync.arguments"),
              RsyncConfigurableCreatePanelClosure1x2(rsyncConfigurable, restoreOptionsLink))
    panel.row(SshBundle.message("rsync.settings.label.shell.executable.path"),
              RsyncConfigurableCreatePanelClosure1x3(shellPathTextField))
    panel.row(init = RsyncConfigurableCreatePanelClosure1x4(rsyncConfigurable, rsyncPathTextField, shellPathTextField))

    panel.row(init = RsyncConfigurableCreatePanelClosure1x5(rsyncConfigurable))

    // Rows are added first; this read relies on the rsync path row builder having filled the
    // holder.
    val rsyncPathField = rsyncPathTextField.get()
                         ?: throw UninitializedPropertyAccessException("lateinit property rsyncPathTextField has not been initialized")
    rsyncPathField.textField.document?.addDocumentListener(RsyncConfigurableCreatePanelClosure1x6(rsyncConfigurable))

    rsyncConfigurable.optionsTextField.textField?.document?.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        val link = restoreOptionsLink.get()
                   ?: throw UninitializedPropertyAccessException("lateinit property restoreOptionsLink has not been initialized")
        // The link is enabled only while the options differ from "-zar": typing "-zarv" enables
        // it, and deleting back to "-zar" disables it again.
        link.isEnabled = !rsyncConfigurable.optionsTextField.text.equals("-zar")
      }
    })

    if (SystemInfo.isWindows) {
      val rsyncPathFieldOnWindows = rsyncPathTextField.get()
                                    ?: throw UninitializedPropertyAccessException("lateinit property rsyncPathTextField has not been initialized")
      rsyncPathFieldOnWindows.textField.document?.addDocumentListener(object : DocumentAdapter() {
        override fun textChanged(e: DocumentEvent) {
          // Both fields are read again on every edit rather than cached, so the check always sees
          // their current text.
          val rsyncPath = (rsyncPathTextField.get()
                           ?: throw UninitializedPropertyAccessException("lateinit property rsyncPathTextField has not been initialized")).text
          val sshPath = (shellPathTextField.get()
                         ?: throw UninitializedPropertyAccessException("lateinit property shellPathTextField has not been initialized")).text
          // With the plain "ssh" default, use the ssh.exe that sits next to an absolute rsync path
          if ("ssh" == sshPath && FileUtil.isAbsolute(rsyncPath)) {
            val parentPath = PathUtil.getParentPath(rsyncPath)
            val shellField = shellPathTextField.get()
                             ?: throw UninitializedPropertyAccessException("lateinit property shellPathTextField has not been initialized")
            // For example, rsync path C:\cygwin\bin\rsync.exe with shell "ssh" gives
            // C:\cygwin\bin\ssh.exe; the shell is then no longer "ssh", so later rsync edits leave
            // it alone.
            shellField.text = parentPath + File.separator + "ssh.exe"
          }
        }
      })
      // This row is added only on Windows, after the listener.
      panel.row {
        icon(AllIcons.General.Information)
          .align(AlignY.TOP)
          .gap(RightGap.SMALL)
        comment(SshBundle.message("text.recommended.setup.cygwin.with.rsync.openssh.packages.installed"))
      }
    }
  }
}
