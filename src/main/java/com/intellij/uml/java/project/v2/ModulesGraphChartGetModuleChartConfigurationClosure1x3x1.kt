package com.intellij.uml.java.project.v2

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.uml.java.project.ModuleItem

// Tooltip for a module node: its name as plain text
internal object ModulesGraphChartGetModuleChartConfigurationClosure1x3x1 :
  (GraphChartHandle<ModuleItem, ModuleEdge>, ModuleItem) -> HtmlChunk {
  /**
   * Text is escaped as plain text, so a module name containing markup shows literally.
   */
  override fun invoke(handle: GraphChartHandle<ModuleItem, ModuleEdge>, node: ModuleItem): HtmlChunk =
    HtmlChunk.text(node.name)
}
