/*
 * Base toolbar toggle for the module chart that binds its selected state to one Boolean property
 * of the model's settings. Toggling writes the property, then recomputes the graph. Once
 * recomputation finishes, it reloads the chart from the model's graph.
 */
package com.intellij.uml.java.project.v2

import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.util.NlsActions
import com.intellij.uml.java.project.ModuleItem
import javax.swing.Icon
import kotlin.reflect.KMutableProperty0

open class ToggleContentSettingBase(
  internal val myModel: ModuleGraphModel,
  private val mySettingsProperty: KMutableProperty0<Boolean>,
  @NlsActions.ActionText val title: String,
  val icon: Icon,
) : GraphChartToolbarAction.GraphChartToolbarToggleAction<ModuleItem, ModuleEdge> {
  override fun setupTemplatePresentation(presentation: Presentation, chart: GraphChartHandle<ModuleItem, ModuleEdge>) {
    presentation.text = title
    presentation.icon = icon
  }

  /**
   * The selected state is read from the bound property on every call.
   */
  override fun isSelected(): Boolean =
    mySettingsProperty.get()

  override fun onToggle(chart: GraphChartHandle<ModuleItem, ModuleEdge>, newState: Boolean) {
    mySettingsProperty.set(newState)
    // The reload runs in thenAccept, after recomputeGraph's future completes, and reads
    // myModel.graph at that moment.
    myModel.recomputeGraph().thenAccept { chart.asUpdateHandle().reloadDataFromGraph(myModel.graph) }
  }
}
