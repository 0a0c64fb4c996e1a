/*
 * Gives each chart node a plain opaque panel in the color scheme's default background, built once
 * in the inner component's init block. Selection is only recorded: setSelected stores the flag
 * that isSelected returns, and changes neither the panel's border nor its colors.
 */
package com.intellij.uml.v2.painting.nodes

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.ui.CellRendererPanel
import javax.swing.JComponent
import javax.swing.JPanel

class GraphChartUmlNodePainterImpl<N : Any, E> : GraphChartNodePainter.SwingBased<N, E> {
  override fun createNodeComponent(chart: GraphChartHandle<N, E>, node: N): GraphChartNodePainter.SwingBased.NodeComponent {
    return UmlNodeComponent(chart, node)
  }

  private inner class UmlNodeComponent(private val myChart: GraphChartHandle<N, E>, private val myNode: N?) :
    GraphChartNodePainter.SwingBased.NodeComponent {
    private val myComponent: JPanel
    private var myIsSelected = false
    override fun getComponent(): JComponent {
      return myComponent
    }

    override fun isSelected(): Boolean {
      return myIsSelected
    }

    /**
     * Unlike the label painter, no border is set here, so this call leaves the panel unchanged.
     */
    override fun setSelected(isSelected: Boolean) {
      myIsSelected = isSelected
    }

    fun createUmlNode(): JPanel {
      val colorScheme = myChart.asViewHandle().uiParams.getColorScheme()
      val jComponent = CellRendererPanel()
      jComponent.isOpaque = true
      jComponent.setBackground(colorScheme.getDefaultBackground())
      return jComponent
    }

    init {
      myComponent = createUmlNode()
    }
  }
}
