// Stand-in for the charts plug-in's SeriesSettingsPanel: only its display modes.
package com.intellij.bigdatatools.visualization.charts.settings

class SeriesSettingsPanel {
  enum class Mode { WITH_COLUMNS_LIST, WITHOUT_COLUMNS_LIST }
}
