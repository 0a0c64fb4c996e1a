// Stand-in for the charts plug-in's ChartSettings: a chart's axes and the series it draws.
package com.intellij.bigdatatools.visualization.charts.core.settings

import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings

class ChartSettings(val axes: AxesSettings, val series: List<String>)
