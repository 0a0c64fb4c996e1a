package com.intellij.javascript.debugger.execution

import com.intellij.openapi.project.Project
import com.intellij.ui.table.JBTable
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * The table of a JavaScript Debug configuration that maps local files and folders to the URLs they are served under; new rows
 * start from the configuration's URL (see [JSRemoteUrlMappingTableFactory]).
 */
class JSLocalFilesMappingPanel(private val project: Project, private val baseUrlSupplier: () -> String) : JPanel(BorderLayout()) {
  val model: JSRemoteUrlMappingModel = JSRemoteUrlMappingModel()
  val table: JBTable = JBTable(model)

  init {
    initUI()
  }

  private fun initUI() {
    add(JSRemoteUrlMappingTableFactory(model, table, project, JSLocalFilesMappingPanelInitUITablePanelClosure(this)).createPanel(), BorderLayout.CENTER)
  }

  fun getBaseUrl(): String = baseUrlSupplier()

  fun resetFrom(mappings: List<RemoteUrlMappingBean>) {
    model.data.clear()
    mappings.mapTo(model.data) { RemoteUrlMappingBean(it.localFilePath, it.remoteUrl) }
    model.fireTableDataChanged()
  }

  fun applyTo(mappings: MutableList<RemoteUrlMappingBean>) {
    table.cellEditor?.stopCellEditing()
    mappings.clear()
    model.data.mapTo(mappings) { RemoteUrlMappingBean(it.localFilePath, it.remoteUrl) }
  }
}
