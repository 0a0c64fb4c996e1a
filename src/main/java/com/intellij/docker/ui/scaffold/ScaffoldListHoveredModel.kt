package com.intellij.docker.ui.scaffold

import javax.swing.JList

/**
 * The row the mouse is over, shared by the lists of one scaffold: only that row shows its action icons.
 */
internal class ScaffoldListHoveredModel {
  var hoveredList: JList<*>? = null
    private set
  var hoveredIndex: Int = -1
    private set

  /**
   * Moves the hover to [index] of [list] (-1 or a null list for none) and repaints the lists whose hovered row changed.
   */
  fun setHovered(list: JList<*>?, index: Int) {
    if (list === hoveredList && index == hoveredIndex) return
    val previous = hoveredList
    hoveredList = list
    hoveredIndex = index
    previous?.repaint()
    if (list !== previous) list?.repaint()
  }

  fun isHovered(list: JList<*>, index: Int): Boolean = list === hoveredList && index == hoveredIndex
}
