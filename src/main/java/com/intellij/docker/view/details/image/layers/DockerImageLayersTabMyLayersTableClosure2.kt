/*
 * Builds the image-layers table with digest, command and size columns. The size column sorts by
 * byte count, and the copy action puts only the selected cell's text on the clipboard. The table
 * starts with no sort, caps the widths of its first and last columns, and allows single-row
 * selection.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.createTableView
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.ui.table.TableView
import java.awt.datatransfer.StringSelection
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.ListSelectionModel.SINGLE_SELECTION

internal object DockerImageLayersTabMyLayersTableClosure2 : () -> TableView<DockerImageLayersAnalyzer.Layer> {
  override fun invoke(): TableView<DockerImageLayersAnalyzer.Layer> {
    return createTableView<DockerImageLayersAnalyzer.Layer> {
      column(DockerBundle.message("DockerImageLayersTab.element.digest"), DockerImageLayersTabMyLayersTableClosure2x1x1)
      column(DockerBundle.message("DockerImageLayersTab.column.command"), DockerImageLayersTabMyLayersTableClosure2x1x2)
      // Orders rows by the values from humanReadableSizeToBytes rather than by the size text
      // itself.
      column(DockerBundle.message("DockerImageLayersTab.column.size"), DockerImageLayersTabMyLayersTableClosure2x1x3, sizeComparator = Comparator<DockerImageLayersAnalyzer.Layer> { o1, o2 ->
        DockerImageLayersTab.humanReadableSizeToBytes(o1.size).compareTo(DockerImageLayersTab.humanReadableSizeToBytes(o2.size))
      })
    }.apply {
      actionMap.put("copy", object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent?) {
          // view indices, converted to model indices by the table itself
          if (selectedRow < 0 || selectedColumn < 0) return
          val s = this@apply.getValueAt(selectedRow, selectedColumn).toString()
          CopyPasteManager.getInstance().setContents(StringSelection(s))
        }
      })
      // Empty sort keys leave rows in the order the model supplies until a header is clicked.
      rowSorter.sortKeys = emptyList()
      columnModel.getColumn(0).maxWidth = 150
      // Column 2 is the size column.
      columnModel.getColumn(2).maxWidth = 110
      // Allows one row at a time, in line with the single-cell copy above.
      selectionModel.selectionMode = SINGLE_SELECTION
    }
  }
}
