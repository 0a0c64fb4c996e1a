/*
 * Exercises the result-grid actions through ActionManager, using a small DataGrid that records its
 * listeners. Events come from a DataContext that answers only the data-grid key, so passing null
 * models an action invoked outside a grid. The chart toggle keeps its chart page as a client
 * property of the panel's bottom view, and its selected state and its refresh after content
 * changes are read back from there. The copy action's text is derived from the grid's chosen
 * extractor.
 */
package com.intellij.database.actions

import com.intellij.bigdatatools.visualization.charts.core.CHART_PAGE_KEY
import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.dataframe.DataFrame
import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridConversionUtil
import com.intellij.database.datagrid.DataGridListener
import com.intellij.database.datagrid.GridMainPanel
import com.intellij.database.extractors.DataExtractorFactories
import com.intellij.database.extractors.DataExtractorFactory
import com.intellij.database.run.ui.EDIT_MAXIMIZED_GRID_KEY
import com.intellij.database.run.ui.EditMaximizedView
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class GridActionsTest {
  /** A result grid as the data-grid plug-in would hand it to its actions. */
  private class TestGrid(var copyExtractorShown: Boolean = true) : UserDataHolderBase(), DataGrid {
    /**
     * Each grid owns its panel, and the chart is looked up on the panel's bottom view.
     */
    private val panel = GridMainPanel()
    /**
     * Kept public so the test can fire content changes at the listener the chart action
     * registered.
     */
    val listeners = ArrayList<DataGridListener>()
    override fun getPanel() = panel
    override fun addDataGridListener(listener: DataGridListener, parent: Disposable) {
      // The parent disposable is ignored, so listeners added here are never removed.
      listeners += listener
    }
    /**
     * Mutable, so one grid can switch the copy text between its two forms.
     */
    override fun shouldShowCopyExtractor() = copyExtractorShown
    override fun dispose() {}
  }

  private fun event(grid: DataGrid?): AnActionEvent =
    AnActionEvent.createFromDataContext("test", null, DataContext { id -> if (id == DatabaseDataKeys.DATA_GRID_KEY.name) grid else null })

  /**
   * Null when there is no bottom view or its property is not a ChartPage.
   */
  private fun chartOf(grid: DataGrid) = grid.panel.bottomView?.getClientProperty(CHART_PAGE_KEY) as? ChartPage

  @Test
  fun `chart toggle shows the grid's data under the table and hides it again`() {
    val grid = TestGrid()
    grid.putUserData(DataGridConversionUtil.DATA_FRAME, DataFrame(mapOf("name" to listOf("a", "b"), "price" to listOf(1, 2))))
    val view = EditMaximizedView()
    // The view is registered on the grid so the test can see it moved to the right when the chart
    // opens.
    grid.putUserData(EDIT_MAXIMIZED_GRID_KEY, view)
    val show = ActionManager.getInstance().getAction("Console.TableResult.ShowChart") as ShowChartUnderTableAction
    val e = event(grid)
    show.update(e)
    assertTrue(e.presentation.isEnabledAndVisible)
    assertFalse(show.isSelected(e))

    show.setSelected(e, true)
    val chart = chartOf(grid)!!
    assertTrue(show.isSelected(e))
    // Of the two columns, only price becomes a series.
    assertEquals(listOf("price"), chart.settings.series)
    assertEquals("RIGHT", view.side, "the value editor moves out of the chart's way")

    // content changes refresh the chart once, a little later
    val newFrame = DataFrame(mapOf("price" to listOf(3)))
    grid.putUserData(DataGridConversionUtil.DATA_FRAME, newFrame)
    // Three changes are fired at the single registered listener; the loop below waits for the
    // chart to take the new frame.
    repeat(3) { grid.listeners.single().onContentChanged(grid, null) }
    val deadline = System.currentTimeMillis() + 10_000
    // Polls for up to 10 seconds, flushing the event queue each round, until the chart holds
    // exactly this frame instance.
    while (chart.dataFrame !== newFrame && System.currentTimeMillis() < deadline) {
      Thread.sleep(20)
      SwingUtilities.invokeAndWait {}
    }
    assertSame(newFrame, chart.dataFrame)

    (ActionManager.getInstance().getAction("Console.TableResult.CloseChart") as HideChartUnderTableAction).actionPerformed(e)
    assertNull(grid.panel.bottomView)
    assertFalse(show.isSelected(e))
    // Hiding disposes the chart, which leaves it with no data frame.
    assertNull(chart.dataFrame, "the chart is disposed")
  }

  @Test
  fun `chart toggle is offered only in a grid`() {
    val show = ShowChartUnderTableAction()
    val outside = event(null)
    show.update(outside)
    assertFalse(outside.presentation.isEnabledAndVisible)
    // With no grid, setSelected and the hide action must both complete without throwing; there is
    // nothing else to check.
    show.setSelected(outside, true)
    HideChartUnderTableAction().actionPerformed(outside)
  }

  @Test
  fun `copy names the grid's extractor, shortened when long`() {
    val copy = ActionManager.getInstance().getAction("Console.TableResult.Copy") as GridCopyAction
    val grid = TestGrid()
    var e = event(grid)
    copy.update(e)
    // With no chosen extractor, the text names CSV.
    assertEquals("Copy as CSV", e.presentation.text)

    grid.putUserData(DataExtractorFactories.SELECTED_FACTORY, object : DataExtractorFactory {
      override fun getName() = "SQL Inserts with a very long extractor name"
    })
    e = event(grid)
    copy.update(e)
    // The long name is cut to 24 characters, keeping its start and its end.
    assertEquals(24, e.presentation.text!!.removePrefix("Copy as ").length)
    assertTrue(e.presentation.text!!.startsWith("Copy as SQL Ins") && e.presentation.text!!.endsWith("r name"))

    grid.copyExtractorShown = false
    e = event(grid)
    copy.update(e)
    // When the grid hides the copy extractor, the text is just Copy.
    assertEquals("Copy", e.presentation.text)

    e = event(null)
    copy.update(e)
    // Outside a grid, the copy action is hidden.
    assertFalse(e.presentation.isVisible)
  }
}
