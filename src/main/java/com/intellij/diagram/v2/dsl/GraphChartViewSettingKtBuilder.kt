/*
 * Exposes two properties that read and write straight through to the given mutable settings, so
 * each assignment in the configuration block lands on that settings object at once, with no
 * separate build step.
 */
package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation
import com.intellij.diagram.v2.layout.GraphChartLayouter
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings

/**
 * Sets the chart's initial view settings in [GraphChartKtConfigurator.initialViewSettings].
 */
class GraphChartViewSettingKtBuilder(private val mySettings: GraphChartMutableViewSettings) {
  var currentLayouter: GraphChartLayouter?
    get() = mySettings.currentLayouter
    set(value) {
      mySettings.currentLayouter = value
    }

  var currentLayoutOrientation: GraphChartLayoutOrientation
    get() = mySettings.currentLayoutOrientation
    set(value) {
      mySettings.currentLayoutOrientation = value
    }
}
