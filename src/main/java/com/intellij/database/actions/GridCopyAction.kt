/*
 * Sets the label of the Copy action for a data grid. The action is hidden when the event has no
 * grid. When the grid asks for it, the label names the grid's current extractor.
 */
package com.intellij.database.actions

import com.intellij.database.DataGridBundle
import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.extractors.DataExtractorFactories
import com.intellij.database.extractors.ExtractorsHelper
import com.intellij.ide.actions.CopyAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.text.StringUtil

class GridCopyAction : CopyAction() {
  override fun update(e: AnActionEvent) {
    super.update(e)
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: run {
      e.presentation.isVisible = false
      return
    }
    // Otherwise the default text set by super.update stays as it is.
    if (!grid.shouldShowCopyExtractor()) return
    val extractorScripts = DataExtractorFactories.getExtractorScripts(ExtractorsHelper.getInstance(grid), null)
    val name = DataExtractorFactories.getDisplayName(DataExtractorFactories.getExtractorFactory(grid, GridUtil::suggestPlugin), extractorScripts)
    // StringUtil.firstLast shortens long extractor names to a 24-character limit, keeping the
    // start and end.
    e.presentation.text = DataGridBundle.message("action.Console.TableResult.Copy.with.extractor.text", StringUtil.firstLast(name, 24))
  }
}
