/*
 * Toggles a chart panel in the bottom view of a data grid, built from the grid's data frame with a
 * suggested series. The toggle state is read back from the bottom view itself: a ChartPage stored
 * on that component marks the chart as shown, and hideChart uses the same marker to remove it.
 * Showing a chart first hides any existing one, then ties the chart's lifetime to the grid and a
 * content listener's lifetime to the chart. A per-grid flag batches content changes, so the chart
 * reloads at most once per 200 ms window, on the UI thread.
 */
package com.intellij.database.actions

import com.intellij.bigdatatools.visualization.charts.analyser.SeriesSuggester
import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.core.CHART_PAGE_KEY
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.charts.settings.SeriesSettingsPanel
import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridConversionUtil
import com.intellij.database.datagrid.DataGridListener
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.run.ui.EDIT_MAXIMIZED_GRID_KEY
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.ui.putUserData
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.util.concurrent.TimeUnit

class ShowChartUnderTableAction : DumbAwareToggleAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.getData(DatabaseDataKeys.DATA_GRID_KEY) != null && Registry.`is`("database.grid.show.chart.tab")
    // This runs after enablement is set, so ToggleAction's own update can show the isSelected
    // state in the presentation.
    super.update(e)
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return false
    val chartPage = grid.panel.bottomView?.getClientProperty(CHART_PAGE_KEY) as? ChartPage
    return chartPage != null
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return
    if (state) {
      showChart(grid)
    }
    else {
      hideChart(grid)
    }
  }

  private fun showChart(grid: DataGrid) {
    // Disposing any previous chart first keeps one chart and one content listener per grid.
    hideChart(grid)
    val dataFrame = DataGridConversionUtil.getDataFrame(grid)
    val suggestion = SeriesSuggester.getSingleSuggestion(dataFrame)
    val chartPage = ChartPage(ChartSettings(AxesSettings(), suggestion), SeriesSettingsPanel.Mode.WITHOUT_COLUMNS_LIST)
    chartPage.assignDataFrame(dataFrame)
    addChartToolbar(chartPage)
    chartPage.component.border = IdeBorderFactory.createBorder(JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground(), SideBorder.TOP)
    chartPage.component.putUserData(CHART_PAGE_KEY, chartPage)
    // The grid owns the chart, so disposing the grid also disposes the chart and the listener
    // registered under it.
    Disposer.register(grid, chartPage)
    addGridContentListener(grid, chartPage)
    fixValueEditor(grid)

    grid.panel.bottomView = chartPage.component
  }

  companion object {
    /**
     * Per-grid user-data flag that is true while a delayed chart refresh is pending.
     */
    val CHART_UPDATE_SCHEDULED = Key.create<Boolean>("CHART_UPDATE_SCHEDULED")

    fun addGridContentListener(grid: DataGrid, chartPage: ChartPage) {
      // A checked disposable under the chart lets both the scheduled task and the UI callback test
      // whether the chart was disposed in the meantime.
      val checkedDisposable = Disposer.newCheckedDisposable()
      Disposer.register(chartPage, checkedDisposable)
      // The listener is registered with the chart as its parent, so disposing the chart in
      // hideChart removes it.
      grid.addDataGridListener(object : DataGridListener {
        override fun onContentChanged(dataGrid: DataGrid, place: GridRequestSource.RequestPlace?) {
          // coalesce bursts of content changes into one chart refresh after 200 ms
          if (dataGrid.getUserData(CHART_UPDATE_SCHEDULED) == true) return
          dataGrid.putUserData(CHART_UPDATE_SCHEDULED, true)
          AppExecutorUtil.getAppScheduledExecutorService().schedule({
                                                                      if (!checkedDisposable.isDisposed) {
                                                                        ApplicationManager.getApplication().invokeLater {
                                                                          if (!checkedDisposable.isDisposed) {
                                                                            chartPage.assignDataFrame(DataGridConversionUtil.getDataFrame(grid))
                                                                          }
                                                                        }
                                                                      }
                                                                      // The flag is cleared on the scheduler thread,
                                                                      // before the queued UI refresh runs. A change
                                                                      // arriving after this point therefore schedules
                                                                      // another refresh. For example, five changes within
                                                                      // 200 ms yield one refresh, which reads the grid's
                                                                      // data frame as it is at that moment.
                                                                      dataGrid.putUserData(CHART_UPDATE_SCHEDULED, false)
                                                                    }, 200, TimeUnit.MILLISECONDS)

        }
      }, chartPage)
    }

    private fun addChartToolbar(chartPage: ChartPage) {
      val actionManager = ActionManager.getInstance()
      val toolbarGroup = actionManager.getAction("Console.TableResult.CloseChart")
      val actionGroup = DefaultActionGroup(listOf(toolbarGroup) + chartPage.createActions())
      // The false argument makes the toolbar vertical, and it is placed on the chart's east edge.
      val toolbar = actionManager.createActionToolbar("BDTChartToolbar", actionGroup, false)
      toolbar.component.isOpaque = false
      toolbar.targetComponent = chartPage.component
      chartPage.component.add(toolbar.component, BorderLayout.EAST)
    }

    fun hideChart(grid: DataGrid) {
      val chartPage = grid.panel.bottomView?.getClientProperty(CHART_PAGE_KEY) as? ChartPage ?: return
      // The bottom view is cleared before disposal. Disposal marks the checked disposable, so any
      // pending refresh is skipped.
      grid.panel.bottomView = null
      Disposer.dispose(chartPage)
    }

    private fun fixValueEditor(grid: DataGrid) {
      val userData = grid.getUserData(EDIT_MAXIMIZED_GRID_KEY) ?: return
      // A maximized value editor at the bottom is moved to the right, since the chart now takes
      // the bottom view; other positions stay as they are.
      when (ShowEditMaximizedAction.getPosition(grid, userData)) {
        ShowEditMaximizedAction.Position.BOTTOM -> ShowEditMaximizedAction.Position.RIGHT.set(grid, userData)
        else -> {}
      }
    }
  }
}
