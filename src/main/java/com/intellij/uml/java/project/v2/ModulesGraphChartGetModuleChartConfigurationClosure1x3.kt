/*
 * Supplies the tooltip step of the module chart configuration by registering
 * ModulesGraphChartGetModuleChartConfigurationClosure1x3x1 as the builder for HTML-based node
 * tooltips.
 */
package com.intellij.uml.java.project.v2

import com.intellij.diagram.v2.dsl.GraphChartTooltipProviderKtBuilder
import com.intellij.uml.java.project.ModuleItem

/* package */
internal object ModulesGraphChartGetModuleChartConfigurationClosure1x3 : (GraphChartTooltipProviderKtBuilder<ModuleItem, ModuleEdge>) -> Unit {
  override fun invoke(tooltipProvider: GraphChartTooltipProviderKtBuilder<ModuleItem, ModuleEdge>) {
    tooltipProvider.htmlBasedNodeTooltip(ModulesGraphChartGetModuleChartConfigurationClosure1x3x1)
  }
}
