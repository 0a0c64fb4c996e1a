/*
 * Places the shared status label in its row, styled small and brighter, and hidden until
 * testConnection shows a result.
 */
package com.intellij.ssh.rsync

import com.intellij.ui.dsl.builder.Row
import com.intellij.util.ui.UIUtil

internal class RsyncConfigurableCreatePanelClosure1x5(private val configurable: RsyncConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(configurable.testConnectionJBLabel)
      .applyToComponent {
        fontColor = UIUtil.FontColor.BRIGHTER
        componentStyle = UIUtil.ComponentStyle.SMALL
        isVisible = false
      }
  }

}
