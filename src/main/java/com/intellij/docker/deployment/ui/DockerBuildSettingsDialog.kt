/*
 * Edits the parent field's key/value pairs as build arguments in a table, where a value starting
 * with "$env:" means substitution by an environment variable. On open, each pair becomes a
 * BuildArg whose flag is set from that prefix, and the value column hides the prefix and any value
 * that only names its own key. On OK, the flag and value are folded back into prefixed strings and
 * written to the parent.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.createTableView
import com.intellij.openapi.application.ApplicationBundle
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ElementProducer
import javax.swing.JComponent

internal class DockerBuildSettingsDialog(private val parent: DockerKeyValueFieldWithBrowseButton) : DialogWrapper(parent, true) {

  private val myTableView: TableView<BuildArg> = createTableView<BuildArg> {
    column(ApplicationBundle.message("column.name"), { item -> item.key }, { item, value -> item.key = value })
    // A value that only references the variable of the same name is shown as empty
    column(ApplicationBundle.message("column.value"), { item ->
      if (!item.replaceByEnvVar && !item.value.startWithEnvPrefix()) {
        item.value
      } else item.value.removePrefix("\$env:").let { if (it != item.key) it else "" }
    }, { item, value ->
      if (item.replaceByEnvVar && !value.startWithEnvPrefix())
        item.value = "\$env:$value" else
        item.value = value
    })
    booleanColumn(DockerBundle.message("DockerBuildSettingsDialog.substitute.by.env.var.title"),
                  { item -> item.replaceByEnvVar },
                  { item, value ->
                    item.replaceByEnvVar = value
                    // Unchecking drops the prefix and clears a value that only named its own key,
                    // so ("HOME", "$env:HOME") is left with an empty value.
                    if (!item.replaceByEnvVar) {
                      item.value = item.value.removePrefix("\$env:")
                      if (item.value == item.key) {
                        item.value = ""
                      }
                    }
                  })
  }.setEmptyText(parent.emptyText)

  init {
    myTableView.listTableModel.items = parent.pairs.map { BuildArg(it.key, it.value, it.value.startWithEnvPrefix()) }.toMutableList()
    title = parent.dialogTitle
    // Builds the dialog through createCenterPanel, so it comes after the table is filled and
    // titled.
    init()
  }

  override fun createCenterPanel(): JComponent = panel {
    row {
      cell(
        ToolbarDecorator.createDecorator(myTableView, BuildArg.producer).createPanel()
      ).align(AlignX.FILL)
    }
  }

  override fun doOKAction() {
    super.doOKAction()
    // toMap keeps the last row for a repeated key.
    parent.pairs = myTableView.items.map {
      val value = when {
        // A blank value with the flag on means the variable of the same name, so key HOME gives
        // "$env:HOME".
        it.value.isBlank() && it.replaceByEnvVar -> "\$env:${it.key}"
        else -> if (it.replaceByEnvVar && !it.value.startWithEnvPrefix()) {
          "\$env:${it.value}"
        } else {
          it.value
        }
      }
      it.key to value
    }.toMap()
  }

  private data class BuildArg(var key: String, var value: String, var replaceByEnvVar: Boolean) {
    companion object {
      val producer: ElementProducer<BuildArg> = object : ElementProducer<BuildArg> {
        // New rows start empty with substitution on.
        override fun createElement(): BuildArg = BuildArg("", "", true)
        override fun canCreateElement(): Boolean = true
      }
    }
  }
}

private fun <T> TableView<T>.setEmptyText(text: String) = this.apply { emptyText.text = text }

fun String.startWithEnvPrefix(): Boolean {
  return this.startsWith("\$env:")
}
