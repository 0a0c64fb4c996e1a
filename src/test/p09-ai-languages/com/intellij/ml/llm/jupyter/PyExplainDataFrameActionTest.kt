/*
 * Checks the DataFrame explain action registered with the action manager, and the text it attaches
 * to a chat. The first test builds a data context holding the project and the table data, runs
 * update on the action and reads the result from the event presentation. The second test calls
 * createChatAttachmentText directly on a fixed table description.
 */
package com.intellij.ml.llm.jupyter

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import host.Launcher
import org.jetbrains.plugins.notebooks.tables.ColumnDescriptionStatistics
import org.jetbrains.plugins.notebooks.tables.ColumnStatistics
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import org.jetbrains.plugins.notebooks.tables.api.DSTableDataType
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import org.jetbrains.plugins.notebooks.tables.panel.DSTableData
import org.jetbrains.plugins.notebooks.tables.panel.DS_TABLE_DATA_KEY
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** Explaining a DataFrame shown in a table viewer. */
class PyExplainDataFrameActionTest {
  /**
   * There are two columns: price with full statistics, and one with an empty name. The second
   * column's Missing count of 1 stays in the text, while price's Missing of 0 and its Unique count
   * are dropped.
   */
  private val info = DSDataFrameInfo(
    listOf("price", ""), listOf("float64", "object"), "3 x 2", DSTableDataType.PANDAS_DATA_FRAME,
    listOf(ColumnDescriptionStatistics(listOf(ColumnStatistics("Count", "3"), ColumnStatistics("Missing", "0"), ColumnStatistics("Unique", "3"))),
           ColumnDescriptionStatistics(listOf(ColumnStatistics("Count", "2"), ColumnStatistics("Missing", "1")))))

  @Test
  fun `the registered action shows only for a viewer with the whole table loaded`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val action = ActionManager.getInstance().getAction("PyExplainDataFrameAction")
    fun shown(viewer: DSTableViewer?): Boolean {
      // Each call builds a fresh context and event, so the presentation state of one call does not
      // carry over to the next.
      val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(DS_TABLE_DATA_KEY, DSTableData(viewer)).build()
      val event = AnActionEvent.createFromDataContext("test", null, context)
      action.update(event)
      return event.presentation.isEnabledAndVisible
    }
    // The last constructor argument is the only difference between these two viewers: true shows
    // the action and false hides it.
    assertTrue(shown(DSTableViewer(info, DSPanelInfo(null, null), "df", true)))
    assertFalse(shown(DSTableViewer(info, DSPanelInfo(null, null), "df", false)))
    // Table data without a viewer hides the action as well.
    assertFalse(shown(null))
  }

  @Test
  fun `the table's text names its type and size and keeps the basic statistics and a non-zero Missing count`() {
    val text = createChatAttachmentText("df", info)
    assertTrue(text.startsWith("`df` points to DataFrame of type: pandas.DataFrame with dimensions 3 x 2.\n"))
    // The empty column name becomes "column without name". Columns are joined by a newline, and
    // each column's statistics follow a period.
    assertEquals("price of type float64. Count: 3\ncolumn without name of type object. Count: 2, Missing: 1",
                 text.substringAfter("DataFrame has the following columns:\n"))
  }
}
