/*
 * Turns a chart action into a platform action bound to one chart. Toggle actions become a
 * ToggleAction whose state is read from and written to the chart action; every other kind becomes
 * a plain AnAction that dispatches on its right-click or create-node type. Either way the chart
 * action updates itself from the event before it runs, and it sets up the template presentation
 * once, when the action is wrapped.
 */
package com.intellij.uml.v2.actions

import com.intellij.diagram.v2.actions.GraphChartAction
import com.intellij.diagram.v2.actions.GraphChartCanvasRightClickAction
import com.intellij.diagram.v2.actions.GraphChartCreateNewNodeAction
import com.intellij.diagram.v2.actions.GraphChartEdgeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartNodeRightClickAction
import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.uml.v2.handles.GraphChartHandleImpl

/**
 * The platform action that performs a chart action on this chart.
 */
fun <N, E> GraphChartHandleImpl<N, E>.wrapToAnAction(action: GraphChartAction<N, E>): AnAction {
  // Inside the object expressions below, this means the anonymous action, so the receiver chart is
  // captured here.
  val chart = this
  val anAction = if (action is GraphChartToolbarAction.GraphChartToolbarToggleAction<N, E>) {
    object : ToggleAction() {
      override fun isSelected(e: AnActionEvent): Boolean = action.isSelected()

      override fun setSelected(e: AnActionEvent, state: Boolean) {
        action.beforeActionPerformedUpdate(e, chart)
        action.onToggle(chart, state)
      }
    }
  }
  else {
    object : AnAction() {
      override fun actionPerformed(e: AnActionEvent) {
        action.beforeActionPerformedUpdate(e, chart)
        // A chart action of none of these four kinds does nothing when performed.
        when (action) {
          is GraphChartNodeRightClickAction<N, E> -> action.actionPerformed(e, chart)
          is GraphChartEdgeRightClickAction<N, E> -> action.actionPerformed(e, chart)
          is GraphChartCanvasRightClickAction<N, E> -> action.actionPerformed(e, chart)
          is GraphChartCreateNewNodeAction<N, E> -> action.actionPerformed(e, chart)
        }
      }
    }
  }
  action.setupTemplatePresentation(anAction.templatePresentation, chart)
  return anAction
}
