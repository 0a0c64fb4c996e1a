package com.intellij.docker.ui.scaffold

import com.intellij.ui.components.JBList
import java.awt.Component
import java.awt.Container
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * The renderer is added to the container only for the hit test and is removed again before
 * returning.
 */
fun getDeepestRendererComponentByEvent(container: Container, rendererComponent: Component, nodeBounds: Rectangle, e: MouseEvent): JComponent? {
  container.add(rendererComponent)

  // apply the node bounds, shifted by one pixel when the width is positive
  val xBounds = if (nodeBounds.width > 0) nodeBounds.x + 1 else nodeBounds.x
  val widthBounds = if (nodeBounds.width > 0) nodeBounds.width - 1 else nodeBounds.width
  rendererComponent.setBounds(xBounds, nodeBounds.y, widthBounds, nodeBounds.height)
  // Validation lays out the children, so getDeepestComponentAt can find them.
  rendererComponent.validate()

  // now we can find the component under the cursor.
  val p = SwingUtilities.convertPoint(e.component, e.point, rendererComponent)
  val deepestComponentAt = SwingUtilities.getDeepestComponentAt(rendererComponent, p.x, p.y)
  val mouseComp = deepestComponentAt as? JComponent
  container.remove(rendererComponent)
  return mouseComp
}

fun <T> JBList<T>.getElementUnderMouse(e: MouseEvent): JComponent? {
  val index = locationToIndex(e.point)
  // Returns null when locationToIndex gives -1, which means no row.
  if (index == -1) return null
  val nodeBounds = getCellBounds(index, index)

  // We need to find a renderer component
  val renderer = cellRenderer
  val rendererComponent = renderer.getListCellRendererComponent(this, model.getElementAt(index), index, false, false)
  return getDeepestRendererComponentByEvent(this, rendererComponent!!, nodeBounds!!, e)
}
