package com.intellij.database.actions

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.ui.EditMaximizedView

/**
 * Where a grid shows its maximized value editor: below the table or to its right.
 */
class ShowEditMaximizedAction {
  enum class Position {
    BOTTOM, RIGHT;

    fun set(grid: DataGrid, view: EditMaximizedView) {
      view.side = name
    }
  }

  companion object {
    fun getPosition(grid: DataGrid, view: EditMaximizedView): Position = Position.valueOf(view.side)
  }
}
