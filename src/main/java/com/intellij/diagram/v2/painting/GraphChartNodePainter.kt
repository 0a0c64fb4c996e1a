package com.intellij.diagram.v2.painting

import com.intellij.diagram.v2.handles.GraphChartHandle
import javax.swing.JComponent

/**
 * Draws the nodes of a chart.
 */
interface GraphChartNodePainter<N, E> {

  /**
   * Draws each node as a Swing component of its own.
   */
  interface SwingBased<N, E> : GraphChartNodePainter<N, E> {
    fun createNodeComponent(chart: GraphChartHandle<N, E>, node: N): NodeComponent

    interface NodeComponent {
      fun getComponent(): JComponent

      fun isSelected(): Boolean

      fun setSelected(isSelected: Boolean)
    }
  }
}
