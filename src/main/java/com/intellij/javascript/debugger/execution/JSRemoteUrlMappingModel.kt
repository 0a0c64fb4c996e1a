package com.intellij.javascript.debugger.execution

import com.intellij.javascript.debugger.JSDebuggerBundle
import javax.swing.table.AbstractTableModel

/**
 * A base URL with a file name at its end ("http://localhost:8080/app/index.html"); its first group is the folder URL with the
 * trailing slash ("http://localhost:8080/app/").
 */
internal val URL_WITH_FILE_PATTERN: Regex = Regex("([a-zA-Z][a-zA-Z0-9+.-]*://[^/]+/(?:.*/)?)[^/]+\\.[^/]+")

/**
 * The rows of the URL mappings table: the local file or folder (column 0) and the remote URL it is served under (column 1,
 * the only editable one).
 */
class JSRemoteUrlMappingModel : AbstractTableModel() {
  val data: MutableList<RemoteUrlMappingBean> = ArrayList()

  override fun getRowCount(): Int = data.size

  override fun getColumnCount(): Int = 2

  override fun getColumnName(column: Int): String =
    JSDebuggerBundle.message(if (column == 0) "js.remote.url.mapping.column.local" else "js.remote.url.mapping.column.remote")

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? =
    if (columnIndex == 0) data[rowIndex].localFilePath else data[rowIndex].remoteUrl

  override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = columnIndex == 1

  override fun setValueAt(value: Any?, rowIndex: Int, columnIndex: Int) {
    if (columnIndex == 1) {
      data[rowIndex] = RemoteUrlMappingBean(data[rowIndex].localFilePath, value as String?)
      fireTableCellUpdated(rowIndex, columnIndex)
    }
  }
}
