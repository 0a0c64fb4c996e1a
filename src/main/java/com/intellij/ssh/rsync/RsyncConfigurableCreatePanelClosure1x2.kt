/*
 * Lays out the rsync options row: the configurable's own options editor bound to the stored
 * options, plus a link that puts "-zar" back into the editor.
 */
package com.intellij.ssh.rsync

import com.intellij.ssh.SshBundle
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.toMutableProperty
import java.util.concurrent.atomic.AtomicReference

internal class RsyncConfigurableCreatePanelClosure1x2(private val configurable: RsyncConfigurable,
                                                      private val restoreOptionsLink: AtomicReference<ActionLink?>) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // On apply the text is trimmed and spaces become commas, so " -z -a " is stored as "-z,-a". On
    // reset the stored string is written back unchanged, commas included.
    row.cell(configurable.optionsTextField)
      .comment(SshBundle.message("rsync.settings.label.rsync.man"))
      .resizableColumn()
      .align(AlignX.FILL)
      .gap(RightGap.SMALL)
      // options are stored separated by commas instead of spaces
      .bind({ editor -> editor.text.trim().replace(' ', ',') }, { editor, text -> editor.text = text }, RsyncService.getInstance()::options.toMutableProperty())

    restoreOptionsLink.set(
      row.link(SshBundle.message("rsync.settings.reset")) {
        configurable.optionsTextField.text = "-zar"
      }.applyToComponent {
        autoHideOnDisable = false
        // The enabled state is computed once, when the row is built, from the editor text at that
        // moment.
        isEnabled = !configurable.optionsTextField.text.equals("-zar")
      }
        .component
    )
  }
}
