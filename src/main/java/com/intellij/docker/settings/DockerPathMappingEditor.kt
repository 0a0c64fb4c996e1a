package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPathMappingImpl
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.table.DefaultTableModel

/**
 * Edits the connection's path mappings: one row a mapping, the local folder and the path the Docker virtual machine sees.
 */
internal class DockerPathMappingEditor : JPanel(BorderLayout()) {
  private val myModel = DefaultTableModel(arrayOf<Any>("Local path", "Virtual machine path"), 0)

  init {
    add(JScrollPane(JTable(myModel)), BorderLayout.CENTER)
  }

  /**
   * Each read makes new mapping objects from the rows; a write replaces all rows.
   */
  var items: List<DockerPathMappingImpl>
    get() = (0 until myModel.rowCount).map { row ->
      DockerPathMappingImpl(myModel.getValueAt(row, 0) as String?, myModel.getValueAt(row, 1) as String?)
    }
    set(value) {
      myModel.rowCount = 0
      value.forEach { myModel.addRow(arrayOf<Any?>(it.localPath, it.virtualMachinePath)) }
    }
}
