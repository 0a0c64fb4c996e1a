/*
 * Builds a read-only name/value table that subclasses fill through addRow, inside a toolbar panel
 * whose extra action copies the selected row's value to the clipboard. Rows are stored as either
 * fixed strings or producers that run on each read of value. The panel is built lazily on the
 * first read of component, so rows must be added before then. If any row is dynamic at that
 * moment, the table reloads its rows each time it becomes visible, which runs the producers again.
 */
package com.intellij.docker.view.details

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.remoteServer.util.Column
import com.intellij.remoteServer.util.JTableWrapper
import com.intellij.ui.AnActionButton
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.update.Activatable
import com.intellij.util.ui.update.UiNotifyConnector
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager

import java.awt.BorderLayout
import java.awt.datatransfer.StringSelection

import javax.swing.JPanel

import org.jetbrains.annotations.Nls

open class DockerPropertiesRuntimeEditorBase(@Nls title: String) : DockerRuntimeEditorBase(title) {

  val component: JPanel by lazy { createComponent() }

  /**
   * Row model shared by the table wrapper, the copy action and the visibility refresh, kept in the
   * order addRow was called.
   */
  private val myItems = mutableListOf<DockerProperty>()

  private val myPropsTable = JBTable()

  @Suppress("UnstableApiUsage")

  protected class NameColumn : ColumnBase(DockerBundle.message("DockerPropertiesRuntimeEditor.NameColumn.title")) {
    override fun getColumnValue(row: DockerProperty): String = row.name
  }

  protected class ValueColumn : ColumnBase(DockerBundle.message("DockerPropertiesRuntimeEditor.ValueColumn.title")) {
    override fun getColumnValue(row: DockerProperty): String = row.value
  }

  private fun createTable(): JPanel =
    ToolbarDecorator
      .createDecorator(myPropsTable)
      .addExtraAction(object : AnActionButton(
        DockerBundle.message("DockerPropertiesRuntimeEditor.action.copy.to.clipboard.name"),
        AllIcons.Actions.Copy) {
        override fun actionPerformed(e: AnActionEvent) {
          // selectedRow is -1 when nothing is selected, and then nothing is copied; for a dynamic
          // row, reading value calls its producer again, so the copied text comes from a fresh
          // call.
          val selectedIndex = myPropsTable.selectedRow
          if (selectedIndex >= 0) {
            CopyPasteManager.getInstance().setContents(StringSelection(myItems[selectedIndex].value))
          }
        }

        override fun getActionUpdateThread() = ActionUpdateThread.BGT
      })
      .createPanel().apply {
        JTableWrapper(myPropsTable, arrayOf(NameColumn(), ValueColumn())).apply {
          setInputRows(myItems)
          if (myItems.filterIsInstance<DockerDynamicProperty>().isNotEmpty()) {
            // dynamic values are re-read whenever the table becomes visible
            @Suppress("UnstableApiUsage") UiNotifyConnector.installOn(myPropsTable, object : Activatable {
              override fun showNotify() {
                setInputRows(myItems)
              }
            })
          }
        }
      }

  protected fun addRow(@Nls name: String, value: String?) {
    // A null value is stored as an empty string, so the Value column never receives null.
    addRow(DockerStaticProperty(name, value ?: ""))
  }

  protected fun addRow(@Nls name: String, valueProducer: () -> String) {
    addRow(DockerDynamicProperty(name, valueProducer))
  }

  private fun addRow(row: DockerProperty) {
    myItems.add(row)
  }

  private fun createComponent() =
    JPanel().apply {
      // Runs on the panel before its layout is set; add without a constraint then puts the table
      // panel in the BorderLayout center so it fills the panel.
      initControls(this)
      layout = BorderLayout()
      add(createTable())
    }

  protected abstract class DockerProperty(val name: String) {
    abstract val value: String
  }

  private class DockerStaticProperty(@Nls name: String, override val value: String) : DockerProperty(name)
  private class DockerDynamicProperty(@Nls name: String, private val valueProducer: () -> String) : DockerProperty(name) {
    /**
     * No caching: every table reload and every copy calls the producer again.
     */
    override val value: String
      get() = valueProducer.invoke()
  }

  protected abstract class ColumnBase(@Nls name: String) : Column<DockerProperty>(name)
}
