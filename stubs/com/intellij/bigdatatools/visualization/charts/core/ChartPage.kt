// Stand-in for the charts plug-in's ChartPage: a chart of a data frame (no chart renderer here: the panel names the series and row count).
package com.intellij.bigdatatools.visualization.charts.core

import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.charts.settings.SeriesSettingsPanel
import com.intellij.bigdatatools.visualization.dataframe.DataFrame
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Key
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel

val CHART_PAGE_KEY: Key<ChartPage> = Key.create("CHART_PAGE_KEY")

class ChartPage(val settings: ChartSettings, val mode: SeriesSettingsPanel.Mode) : Disposable {
  val component: JPanel = JPanel(BorderLayout())
  private val label = JLabel()
  var dataFrame: DataFrame? = null
    private set

  init {
    component.add(label, BorderLayout.CENTER)
  }

  fun assignDataFrame(dataFrame: DataFrame) {
    this.dataFrame = dataFrame
    val rows = dataFrame.columns.values.maxOfOrNull { it.size } ?: 0
    label.text = "${settings.series.joinToString(", ")} ($rows rows)"
  }

  fun createActions(): List<AnAction> = emptyList()

  override fun dispose() {
    dataFrame = null
  }
}
