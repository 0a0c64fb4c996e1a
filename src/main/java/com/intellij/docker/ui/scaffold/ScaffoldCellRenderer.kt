package com.intellij.docker.ui.scaffold

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * Renders each row of a scaffold list with [render]: text fragments (a fragment with an onClick is a link) and, on the
 * hovered row, action icons at the right end that run their action when clicked.
 */
class ScaffoldCellRenderer<T> internal constructor(private val hoveredModel: ScaffoldListHoveredModel,
                                                   private val render: ScaffoldCellRenderer<T>.(T) -> Unit) : ColoredListCellRenderer<T>() {
  private val myActionsPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 2, 0)).apply { isOpaque = false }
  private val myRow = JPanel(BorderLayout())
  private var myShowActions = false

  fun append(fragment: String, attributes: SimpleTextAttributes, onClick: () -> Unit) {
    append(fragment, attributes, Runnable(onClick))
  }

  /**
   * Adds an action icon to the row; it is shown while the mouse is over the row, and a click on it runs [perform].
   */
  fun action(icon: Icon, hint: String, perform: () -> Unit) {
    if (!myShowActions) return
    myActionsPanel.add(JLabel(icon).apply {
      toolTipText = hint
      putClientProperty(ACTION_KEY, Runnable(perform))
    })
  }

  override fun customizeCellRenderer(list: JList<out T>, value: T, index: Int, selected: Boolean, hasFocus: Boolean) {
    myActionsPanel.removeAll()
    myShowActions = hoveredModel.isHovered(list, index)
    toolTipText = null
    render(value)
  }

  override fun getListCellRendererComponent(list: JList<out T>, value: T, index: Int, selected: Boolean, hasFocus: Boolean): Component {
    super.getListCellRendererComponent(list, value, index, selected, hasFocus)
    myRow.removeAll()
    myRow.background = background
    myRow.toolTipText = toolTipText
    myRow.add(this, BorderLayout.CENTER)
    myRow.add(myActionsPanel, BorderLayout.EAST)
    return myRow
  }

  /**
   * Makes this the renderer of [list], tracking the hovered row and running the action whose icon is clicked.
   */
  fun installTo(list: JList<T>) {
    list.cellRenderer = this as ListCellRenderer<in T>
    val listener = object : MouseAdapter() {
      override fun mouseMoved(e: MouseEvent) {
        val index = list.locationToIndex(e.point)
        hoveredModel.setHovered(list, if (index >= 0 && list.getCellBounds(index, index)?.contains(e.point) == true) index else -1)
      }

      override fun mouseExited(e: MouseEvent) {
        hoveredModel.setHovered(null, -1)
      }

      override fun mouseClicked(e: MouseEvent) {
        val index = list.locationToIndex(e.point)
        if (index < 0 || !SwingUtilities.isLeftMouseButton(e)) return
        val bounds = list.getCellBounds(index, index) ?: return
        val component = getListCellRendererComponent(list, list.model.getElementAt(index), index, false, false)
        val deepest = getDeepestRendererComponentByEvent(list, component, bounds, e)
        (deepest?.getClientProperty(ACTION_KEY) as? Runnable)?.run()
      }
    }
    list.addMouseListener(listener)
    list.addMouseMotionListener(listener)
  }

  private companion object {
    const val ACTION_KEY = "ScaffoldCellRenderer.action"
  }
}
