// Stand-in for the charts plug-in's AxesSettings: a chart's axes (default ones here).
package com.intellij.bigdatatools.visualization.charts.core.axes.settings

class AxesSettings
