/*
 * Builds the chart configuration for a module dependency graph and decides how each module edge is
 * painted. getModuleChartConfiguration feeds the model's project and graph into the chart factory,
 * with nodes drawn as icon plus name, tooltips, two toggle actions and initial view settings. Edge
 * painting is handed to getEdgeStyleForModuleEdge, which picks one of the shared top-level styles
 * by connection type. Disposing the chart also disposes the graph model.
 */
package com.intellij.uml.java.project.v2

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.diagram.DiagramColors
import com.intellij.diagram.v2.GraphChartConfiguration
import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.dsl.GraphChartEdgeStyleKtBuilderFactory
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeArrowType.DELTA
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeLineType.DASHED
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeLineType.SOLID
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.Disposer
import com.intellij.uml.java.project.ModuleItem

fun getModuleChartConfiguration(graphModel: ModuleGraphModel): GraphChartConfiguration<ModuleItem, ModuleEdge> =
  GraphChartFactory.getInstance().graphChart(graphModel.project, graphModel.graph) {
    chartTitle = graphModel.seedModule.presentableName
    chartIcon = AllIcons.ObjectBrowser.FlattenModules
    chartTypeName = "Modules"

    nodePainter {
      // Using default label-with-icon node painter
      labelWithIconNodePainter { _, moduleItem ->
        GraphChartPainterService.LabelWithIconNodeStyleProvider.LabelWithIcon(moduleItem.icon, moduleItem.name, null)
      }
    }
    edgePainter {
      // The lambda ignores its first argument and passes the model along, so the test-dependency
      // check runs for each edge painted.
      defaultEdgePainter { _, edge -> getEdgeStyleForModuleEdge(graphModel, edge) }
    }

    tooltipProvider(ModulesGraphChartGetModuleChartConfigurationClosure1x3)

    toolbarActions = mutableListOf<GraphChartToolbarAction<ModuleItem, ModuleEdge>>(ToggleShowTestDependencies(graphModel), ToggleShowLibraries(graphModel))
    initialViewSettings(ModulesGraphChartGetModuleChartConfigurationClosure1x4)
    // The model's lifetime is tied to the chart: when the chart is disposed, graphModel is
    // disposed with it.
    addDisposeListener(null) { Disposer.dispose(graphModel) }
  }

fun getEdgeStyleForModuleEdge(graphModel: ModuleGraphModel, edge: ModuleEdge): GraphChartEdgePainter.EdgeStyle {
  // Each connection type maps to one shared style; MODULE and LIB are built with identical
  // settings, as are the two implicit styles.
  val baseEdgeStyle = when (edge.connectionType) {
    ModuleConnectionType.MODULE -> MODULE
    ModuleConnectionType.COLORED_MODULE -> COLORED_MODULE
    ModuleConnectionType.LIB -> LIB
    ModuleConnectionType.LIB_IMPLICIT -> LIB_IMPLICIT
    ModuleConnectionType.MODULE_IMPLICIT -> MODULE_IMPLICIT
    ModuleConnectionType.CIRCLE_DEPENDENCY -> CIRCLE_DEPENDENCY
  }
  // Test dependencies keep the base style's line type, width and arrow, but a copy of that style
  // gets the realization-edge color.
  return if (graphModel.isTestDependency(edge)) {
    GraphChartEdgeStyleKtBuilderFactory.getInstance().copy(baseEdgeStyle) {
      lineColorKey = DiagramColors.REALIZATION_EDGE
    }
  }
  else {
    baseEdgeStyle
  }
}

/**
 * Unlike every other style here, this one sets no color key and instead sets a line width of 2.
 */
val COLORED_MODULE = GraphChartEdgeStyleKtBuilderFactory.getInstance().edgeStyle {
  lineWidth = 2
  sourceArrow = arrow(DELTA)
}

val MODULE = GraphChartEdgeStyleKtBuilderFactory.getInstance().edgeStyle {
  lineColorKey = DiagramColors.GENERALIZATION_EDGE
  sourceArrow = arrow(DELTA)
}

val LIB = GraphChartEdgeStyleKtBuilderFactory.getInstance().edgeStyle {
  lineColorKey = DiagramColors.GENERALIZATION_EDGE
  sourceArrow = arrow(DELTA)
}

val LIB_IMPLICIT = GraphChartEdgeStyleKtBuilderFactory.getInstance().edgeStyle {
  lineColorKey = DiagramColors.GENERALIZATION_EDGE
  lineType = DASHED
  sourceArrow = arrow(DELTA)
}

val MODULE_IMPLICIT = GraphChartEdgeStyleKtBuilderFactory.getInstance().edgeStyle {
  lineColorKey = DiagramColors.GENERALIZATION_EDGE
  lineType = DASHED
  sourceArrow = arrow(DELTA)
}

/**
 * Cyclic dependencies are drawn as solid lines in the error hint color.
 */
val CIRCLE_DEPENDENCY = GraphChartEdgeStyleKtBuilderFactory.getInstance().edgeStyle {
  lineColorKey = HintUtil.ERROR_COLOR_KEY
  lineType = SOLID
  sourceArrow = arrow(DELTA)
}
