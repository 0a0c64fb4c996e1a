/*
 * Builds the editor panel for a table that maps local files or folders to remote URLs. The first
 * column is drawn with a file or folder icon, a grey parent path and the file name. Add, remove
 * and edit buttons change `model.data` in place and then call `fireTableDataChanged`. Add and edit
 * go through a file chooser. Add also fills in the remote URL from `baseUrlGetter` and then starts
 * editing that URL cell in the new row.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import java.io.File
import javax.swing.JPanel
import javax.swing.JTable

class JSRemoteUrlMappingTableFactory(private val model: JSRemoteUrlMappingModel,
  private val table: JBTable,
  private val project: Project,
  private val baseUrlGetter: () -> String) {
  fun createPanel(): JPanel {
    table.columnModel.getColumn(0).cellRenderer = object : ColoredTableCellRenderer() {
      override fun acquireState(table: JTable, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
        // always render as unfocused
        super.acquireState(table, isSelected, false, row, column)
      }

      override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
        // The cell value must be a String path, because the cast fails for anything else.
        val file = File(value as String)
        icon = if (file.isDirectory) AllIcons.Nodes.Folder else AllIcons.FileTypes.Any_type
        val parentPath = file.parent
        if (parentPath != null) {
          val projectPath = project.basePath
          val relativePath: String
          // The boundary check keeps sibling folders out of the shortening. With the project at
          // /home/p, the parent /home/p/src becomes ".../src", while /home/proj stays in full.
          if (projectPath != null && parentPath.startsWith(projectPath) &&
              (parentPath.length == projectPath.length || parentPath[projectPath.length] == '/' || parentPath[projectPath.length] == File.separatorChar)) {
            var substringPath = parentPath.substring(projectPath.length)
            relativePath = "..." + substringPath
          }
          else {
            relativePath = parentPath
          }
          // A trailing separator is added so the grey folder part and the plain file name read as
          // one path, for example ".../src/" followed by "app.js".
          var presentablePath = FileUtil.toSystemDependentName("$relativePath/")
          append(presentablePath, SimpleTextAttributes.GRAY_ATTRIBUTES)
        }
        append(file.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
      }
    }

    return ToolbarDecorator.createDecorator(table)
      .disableUpAction()
      .disableDownAction()
      .setAddAction { doAddAction() }
      .setRemoveAction { doRemoveAction() }
      .setEditAction { doEditAction() }
      .setEditActionUpdater { table.selectedRowCount > 0 }
      .createPanel()
  }

  private fun doAddAction() {
    // Any edit in progress is discarded before the row list changes.
    table.cellEditor?.cancelCellEditing()

    val row = table.selectedRow
    // The view row is turned into a model index because the table may be sorted. The chosen
    // mapping's local path then becomes the chooser's starting selection.
    val selectedTarget = if (row >= 0) model.data[table.convertRowIndexToModel(row)].localFilePath else null

    val toSelect = if (selectedTarget == null) null else LocalFileSystem.getInstance().findFileByPath(selectedTarget)
    chooseFile(toSelect) {
      var baseUrl = baseUrlGetter()
      // When the whole base URL matches the pattern, only the first captured group is kept as the
      // new row's remote URL.
      val matchResult = URL_WITH_FILE_PATTERN.matchEntire(baseUrl)
      if (matchResult != null) {
        baseUrl = matchResult.groupValues[1]
      }
      model.data.add(RemoteUrlMappingBean(it.path, baseUrl))
      model.fireTableDataChanged()
      with(ApplicationManager.getApplication()) {
        // Editing of the new row's URL column is deferred until after the current event has
        // finished.
        invokeLater {
          table.editCellAt(model.data.size - 1, 1)
        }
      }
    }
  }

  private fun chooseFile(toSelect: VirtualFile?, handler: (VirtualFile) -> Unit) {
    // Both files and folders can be chosen, and only one item at a time.
    val descriptor = FileChooserDescriptor(true, true, true, true, true, false)
    FileChooser.chooseFile(descriptor, project, table, toSelect, handler)
  }

  private fun doRemoveAction() {
    table.cellEditor?.cancelCellEditing()
    // Rows are removed from the highest index down so that earlier indices stay valid. For
    // selected rows 1 and 3, row 3 goes first and row 1 keeps its place.
    for (i in table.selectedRows.sortedDescending()) {
      model.data.removeAt(i)
    }
    model.fireTableDataChanged()
  }

  private fun doEditAction() {
    table.cellEditor?.cancelCellEditing()
    val selectedRow = table.selectedRow
    // The edit button is enabled only when a row is selected. Editing swaps the local path and
    // keeps the row's remote URL.
    val selectedFile = LocalFileSystem.getInstance().findFileByPath(model.data[selectedRow].localFilePath)
    chooseFile(selectedFile) {
      model.data[selectedRow] = RemoteUrlMappingBean(it.path, model.data[selectedRow].remoteUrl)
      model.fireTableDataChanged()
    }
  }
}
