/*
 * Wraps a chart edge of type E so the older DiagramEdge API can use it, pairing it with
 * already-wrapped source and target node adapters. No visual attributes are stored here. Each call
 * on the nested relationship-info object asks the chart's edge painter for a fresh EdgeStyle, then
 * converts the line type, width, arrows and labels into the old types. The chart is reached
 * through the data model on every access, so the model must already return a chart before any
 * style is read.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.DiagramRelationshipInfoAdapter
import com.intellij.diagram.presentation.DiagramLineType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.uml.v2.handles.GraphChartHandleImpl
import java.awt.Color
import java.awt.Shape

class GraphChartAdapterForDiagramEdge<N, E>(
  internal val edge: E & Any,
  private val mySource: GraphChartAdapterForDiagramNode<N, E>,
  private val myTarget: GraphChartAdapterForDiagramNode<N, E>,
  private val myModel: GraphChartAdapterForDiagramDataModel<N, E>,
) : UserDataHolderBase(), DiagramEdge<Any> {
  /**
   * Holds no data of its own, so style changes in the painter show up in later calls without
   * rebuilding it.
   */
  private val myRelationshipInfo = GraphChartDiagramRelationshipInfoAdapter()
  /**
   * Read through the model each time rather than captured, so this adapter follows whatever chart
   * the model currently returns.
   */
  private val myChart: GraphChartHandleImpl<N, E>
    get() = myModel.chart
  override fun getSource(): DiagramNode<Any> = mySource

  override fun getTarget(): DiagramNode<Any> = myTarget

  /**
   * The raw edge value is the identity, so callers that match edges by identifying element compare
   * the wrapped E values, not these adapters.
   */
  override fun getIdentifyingElement(): Any = edge

  override fun getName(): String {
    return edge.toString()
  }

  override fun getRelationship(): DiagramRelationshipInfo {
    return myRelationshipInfo
  }

  /**
   * Anchors and anchor colour are always reported as absent.
   */
  override fun getSourceAnchor(): Any? {
    return null
  }

  override fun getTargetAnchor(): Any? {
    return null
  }

  override fun getAnchorColor(): Color? {
    return null
  }

  private inner class GraphChartDiagramRelationshipInfoAdapter : DiagramRelationshipInfo {
    override fun getLineType(): DiagramLineType {
      // Written as an exhaustive when over the four painter line types, so adding a constant to
      // EdgeLineType stops compilation here until it is mapped.
      return when (myEdgeStyle.lineType) {
        GraphChartEdgePainter.EdgeLineType.SOLID -> DiagramLineType.SOLID
        GraphChartEdgePainter.EdgeLineType.DASHED -> DiagramLineType.DASHED
        GraphChartEdgePainter.EdgeLineType.DOTTED -> DiagramLineType.DOTTED
        GraphChartEdgePainter.EdgeLineType.DASHED_DOTTED -> DiagramLineType.DASHED_DOTTED
      }
    }

    override fun getWidth(): Int {
      return myEdgeStyle.lineWidth
    }

    /**
     * A style without a source arrow yields a null shape; otherwise the arrow's type and size go
     * to toShape.
     */
    override fun getStartArrow(): Shape? {
      val sourceArrow = myEdgeStyle.sourceArrow
      return sourceArrow?.let { toShape(it.arrowType, it.arrowSize) }
    }

    override fun getEndArrow(): Shape? {
      val targetArrow = myEdgeStyle.targetArrow
      return targetArrow?.let { toShape(it.arrowType, it.arrowSize) }
    }

    /**
     * All six label getters follow this pattern: a label missing from the style stays null, and a
     * present one is converted by toOldLabel.
     */
    override fun getUpperSourceLabel(): DiagramRelationshipInfoAdapter.ColoredLabel? {
      val label = myEdgeStyle.upperSourceLabel
      return label?.let { toOldLabel(it) }
    }

    override fun getBottomSourceLabel(): DiagramRelationshipInfoAdapter.ColoredLabel? {
      val label = myEdgeStyle.bottomSourceLabel
      return label?.let { toOldLabel(it) }
    }

    override fun getUpperCenterLabel(): DiagramRelationshipInfoAdapter.ColoredLabel? {
      val label = myEdgeStyle.upperCenterLabel
      return label?.let { toOldLabel(it) }
    }

    override fun getBottomCenterLabel(): DiagramRelationshipInfoAdapter.ColoredLabel? {
      val label = myEdgeStyle.bottomCenterLabel
      return label?.let { toOldLabel(it) }
    }

    override fun getUpperTargetLabel(): DiagramRelationshipInfoAdapter.ColoredLabel? {
      val label = myEdgeStyle.upperTargetLabel
      return label?.let { toOldLabel(it) }
    }

    override fun getBottomTargetLabel(): DiagramRelationshipInfoAdapter.ColoredLabel? {
      val bottomTargetLabel = myEdgeStyle.bottomTargetLabel
      return bottomTargetLabel?.let { toOldLabel(it) }
    }

    override fun toString(): String {
      return "GraphChartDiagramRelationshipInfoAdapter(identifyingElement=${this@GraphChartAdapterForDiagramEdge.getIdentifyingElement()})"
    }
  }

  /**
   * Evaluated on every read, so getLineType, getWidth and each arrow or label getter each fetch
   * the style from the painter separately.
   */
  private val myEdgeStyle: GraphChartEdgePainter.EdgeStyle
    get() = myChart.asViewHandle().edgePainter.getEdgeStyle(myChart, edge)
}
