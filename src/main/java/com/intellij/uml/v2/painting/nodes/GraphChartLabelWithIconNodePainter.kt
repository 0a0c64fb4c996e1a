/*
 * Builds one Swing panel per chart node, showing a label with an optional icon taken from the
 * style provider given to the painter. createNodeComponent wraps each node in an inner component
 * whose init block builds the panel once. Later selection changes only swap the border, whose
 * color the chart's UI parameters choose for the selected state. An icon may arrive later through
 * a deferred evaluator, which then sets it on the same label.
 */
package com.intellij.uml.v2.painting.nodes

import com.intellij.diagram.components.DiagramNodeDeferredIconsEvaluator
import com.intellij.diagram.components.ScalableIconWrapper
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.ui.CellRendererPanel
import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

class GraphChartLabelWithIconNodePainter<N : Any, E>(private val myContentProvider: GraphChartPainterService.LabelWithIconNodeStyleProvider<N, E>) :
  GraphChartNodePainter.SwingBased<N, E> {
  override fun createNodeComponent(chart: GraphChartHandle<N, E>, node: N): GraphChartNodePainter.SwingBased.NodeComponent {
    return LabelWithIconNodeComponent(chart, node)
  }

  private inner class LabelWithIconNodeComponent(private val myChart: GraphChartHandle<N, E>, private val myNode: N) :
    GraphChartNodePainter.SwingBased.NodeComponent {
    private val myComponent: JPanel
    /**
     * Starts false to match the unselected border that createLabelNode draws.
     */
    private var myIsSelected = false
    override fun getComponent(): JComponent {
      return myComponent
    }

    override fun isSelected(): Boolean {
      return myIsSelected
    }

    override fun setSelected(isSelected: Boolean) {
      myIsSelected = isSelected
      // Only the border is rebuilt; background, text and icon keep the values set when the panel
      // was built.
      setNodeBorders(myComponent, isSelected)
    }

    fun createLabelNode(): JPanel {
      val colorScheme = myChart.asViewHandle().uiParams.getColorScheme()
      val content = myContentProvider.getLabelWithIcon(myChart, myNode)

      val label = SimpleColoredComponent()
      label.isOpaque = true
      label.isIconOpaque = true
      label.foreground = colorScheme.getDefaultForeground()

      // Text and icon come from this second provider call, while the background below uses the
      // result of the first call.
      val contentForText = myContentProvider.getLabelWithIcon(myChart, myNode)
      contentForText.text?.appendToComponent(label)

      val icon = contentForText.icon
      if (icon != null) {
        // the icon may be ready now or be delivered later through the callback
        val evaluatedIcon: Icon? = DiagramNodeDeferredIconsEvaluator.getInstance()
          .registerEvaluationOrGetReadyIcon(icon) { evalIcon: Icon? ->
            label.setIcon(ScalableIconWrapper.wrap(evalIcon))
          }
        // A null result means the icon is not ready yet; the callback above sets it on the same
        // label once it is evaluated.
        if (evaluatedIcon != null) {
          label.setIcon(ScalableIconWrapper.wrap(evaluatedIcon))
        }
      }
      val gatePanel = CellRendererPanel()
      gatePanel.isOpaque = true
      gatePanel.isFocusable = false
      // A null background from the provider falls back to the color scheme's default background.
      gatePanel.setBackground(content.backgroundColor ?: colorScheme.getDefaultBackground())
      gatePanel.setLayout(BorderLayout())
      setNodeBorders(gatePanel, false)
      gatePanel.add(label)
      return gatePanel
    }

    private fun setNodeBorders(component: JPanel, isSelected: Boolean) {
      component.setBorder(
        JBUI.Borders.customLine(
          myChart.asViewHandle().uiParams.getNodeBorderColor(myChart, myNode, isSelected)
        )
      )
    }

    /**
     * Runs during construction, so myComponent is assigned once, before getComponent or
     * setSelected can be called.
     */
    init {
      myComponent = createLabelNode()
    }
  }
}
