package com.intellij.docker.deployment.ui.compose

import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.table.AbstractTableModel

/**
 * The services to scale with their numbers of instances, one row each. Adding a row takes the
 * first of the compose files' services not listed yet, with one instance.
 */
class DockerComposeServiceScalePairPanel(private val services: () -> Set<String>) : JPanel(BorderLayout()) {
  val data: MutableList<Pair<String, Int>> = mutableListOf()

  private val myModel = object : AbstractTableModel() {
    override fun getRowCount(): Int = data.size
    override fun getColumnCount(): Int = 2
    override fun getValueAt(row: Int, column: Int): Any = if (column == 0) data[row].first else data[row].second
    override fun isCellEditable(row: Int, column: Int): Boolean = column == 1
    override fun setValueAt(value: Any?, row: Int, column: Int) {
      value.toString().trim().toIntOrNull()?.let { data[row] = data[row].first to it }
    }
  }

  init {
    val table = JBTable(myModel)
    add(ToolbarDecorator.createDecorator(table)
          .setAddAction {
            services().firstOrNull { service -> data.none { it.first == service } }?.let { data.add(it to 1) }
            myModel.fireTableDataChanged()
          }
          .setRemoveAction {
            table.selectedRows.sortedDescending().forEach { data.removeAt(it) }
            myModel.fireTableDataChanged()
          }
          .createPanel(), BorderLayout.CENTER)
  }
}
