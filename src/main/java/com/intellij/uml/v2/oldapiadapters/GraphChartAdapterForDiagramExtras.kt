/*
 * Exposes one GraphChartToolbarActionsProvider through the old DiagramExtras API, created once per
 * extras instance and returned on every request.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.actions.DiagramToolbarActionsProvider
import com.intellij.diagram.extras.DiagramExtras

class GraphChartAdapterForDiagramExtras : DiagramExtras<Any>() {

  private val myToolbarActionsProvider: GraphChartToolbarActionsProvider<Any, Any> =
    GraphChartToolbarActionsProvider<Any,Any>()
  override fun getToolbarActionsProvider(): DiagramToolbarActionsProvider = myToolbarActionsProvider
}
