/*
 * Supplies the minimal DiagramElementManager the old diagram framework needs when a
 * GraphChartBuilderImpl drives the diagram. Almost every query returns a fixed answer of false,
 * null or empty. As a result, no element is ever accepted as a node, found in a data context,
 * collapsed or treated as a container. Only the builder object itself is recognised, and its
 * chartTitle serves as the element and editor title. Item names are resolved through the chart's
 * data model.
 */
package com.intellij.uml.v2.oldapiadapters

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import com.intellij.uml.v2.GraphChartBuilderImpl
import java.awt.Font
import javax.swing.Icon

class GraphChartAdapterForDiagramElementManager : DiagramElementManager<Any> {
  override fun setUmlProvider(provider: DiagramProvider<Any>) {
    // intentionally empty
  }

  override fun isAcceptableAsNode(element: Any?): Boolean {
    return false
  }

  /**
   * Only a GraphChartBuilderImpl can build a diagram here, matching the titles below.
   */
  override fun canBeBuiltFrom(element: Any?): Boolean {
    return element is GraphChartBuilderImpl<*, *>
  }

  override fun findInDataContext(context: DataContext): Any? {
    return null
  }

  override fun findElementsInDataContext(context: DataContext): Collection<Any> {
    return listOf()
  }

  /**
   * Returns null for anything that is not a GraphChartBuilderImpl; getEditorTitle below
   * substitutes a default instead.
   */
  override fun getElementTitle(element: Any?): String? {
    return (element as? GraphChartBuilderImpl<*, *>)?.chartTitle
  }

  override fun getPresentableElementTitle(element: Any?, builder: DiagramBuilder): SimpleColoredText? {
    return null
  }

  override fun getElementDocOwner(element: Any?, builder: DiagramBuilder): Any? {
    return null
  }

  override fun canCollapse(element: Any?): Boolean {
    return false
  }

  override fun getEditorTitle(element: Any?, additionalElements: Collection<Any?>): String {
    // Falls back to the literal "Diagram" when the element is not a GraphChartBuilderImpl or
    // yields no title.
    return (element as? GraphChartBuilderImpl<*, *>)?.chartTitle ?: "Diagram"
  }

  override fun isContainerFor(container: Any?, element: Any?): Boolean {
    return false
  }

  override fun getNodeTooltip(element: Any?): String? {
    return null
  }

  override fun getNodeItems(nodeElement: Any?): Array<Any?> {
    return arrayOf()
  }

  override fun getNodeItems(nodeElement: Any?, builder: DiagramBuilder): Array<Any?> {
    return arrayOf()
  }

  /**
   * A null item has no name; otherwise the item is mapped to its node adapter through the chart's
   * data model, and that node's tooltip text becomes the name in plain style.
   */
  override fun getItemName(nodeElement: Any?, nodeItem: Any?, builder: DiagramBuilder): SimpleColoredText? {
    return if (nodeItem == null) null else SimpleColoredText(
      (getChart(builder).dataModel.toDiagramNode(nodeItem)).tooltip,
      SimpleTextAttributes(Font.PLAIN, null)
    )
  }

  override fun getItemType(nodeElement: Any?, nodeItem: Any?, builder: DiagramBuilder?): SimpleColoredText? {
    return null
  }

  override fun getItemIcon(nodeElement: Any?, nodeItem: Any?, builder: DiagramBuilder?): Icon? {
    return null
  }
}
