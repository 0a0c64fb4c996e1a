/*
 * Places the given BorderLayoutPanel in one row cell, aligned to fill available space horizontally
 * and vertically.
 */
package com.intellij.docker.registry

import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.ui.components.BorderLayoutPanel

internal class MainPanelRowBuilder(private val mainPanel: BorderLayoutPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(mainPanel).align(Align.FILL)
  }
}
