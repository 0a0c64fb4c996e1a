/*
 * Builds the toolbar action group for a diagram from the chart behind its DiagramBuilder. It looks
 * up the chart, then wraps each toolbar action from the chart's user-actions handle as an
 * AnAction.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.actions.DiagramToolbarActionsProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.uml.v2.actions.wrapToAnAction

/**
 * The toolbar of a chart's diagram: the chart's toolbar actions, in their order.
 */
class GraphChartToolbarActionsProvider<N, E> : DiagramToolbarActionsProvider() {
  override fun createToolbarActions(builder: DiagramBuilder): DefaultActionGroup {
    val chart = getChart(builder)
    val group = DefaultActionGroup()
    // A chart with no toolbar actions yields an empty group, not null.
    for (action in chart.asUserActionsHandle().toolbarActions) {
      group.add(chart.wrapToAnAction(action))
    }
    return group
  }
}
