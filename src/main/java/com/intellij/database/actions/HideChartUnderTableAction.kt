/*
 * Closes the chart under the event's data grid, and does nothing when the event carries no grid.
 */
package com.intellij.database.actions

import com.intellij.database.DatabaseDataKeys
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class HideChartUnderTableAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return
    ShowChartUnderTableAction.hideChart(grid)
  }
}
