/*
 * Shows the code generator's CLI arguments as an editable two-column table of names and values.
 * Name suggestions come from propertiesFetcher. A model listener watches single-cell edits in the
 * name column and replaces that row's value with the matching property's default. When there are
 * no rows, the empty text offers a link that adds one.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.addItem
import com.intellij.swagger.core.codegen.CliArgumentViewModel
import com.intellij.swagger.core.codegen.completion.PropertyMeta
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ListTableModel

class CliParametersTableView(
  private val propertiesFetcher: () -> List<PropertyMeta>,
) : TableView<CliArgumentViewModel>() {

  private val myListModel: ListTableModel<CliArgumentViewModel>

  init {

    val valueColumn = ParameterValueColumn()
    val nameColumn = ParameterNameColumn(propertiesFetcher, this)
    myListModel = ListTableModel<CliArgumentViewModel>(nameColumn, valueColumn)
    myListModel.addTableModelListener { event ->
      if (event.firstRow != event.lastRow || event.column != 0) {
        return@addTableModelListener
      }
      val argumentViewModel: CliArgumentViewModel = myListModel.getItem(event.firstRow)
      // A name with no matching property gives null, so the value cell is cleared rather than
      // keeping the old value.
      val meta = propertiesFetcher().firstOrNull { it.propertyName == argumentViewModel.name }
      val defaultValue = meta?.defaultValue
      // The notify flag is off, so writing the value cell does not raise a new model event.
      myListModel.setValueAt(defaultValue, event.firstRow, 1, false)

    }
    setModelAndUpdateColumns(myListModel)

    // The secondary link calls addParameter, so a user can create the first row straight from the
    // empty table.
    emptyText.setText(SwaggerBundle.message("run.configuration.codegen.parameters.empty.text"))
      .appendSecondaryText(SwaggerBundle.message("run.configuration.codegen.parameters.add.link.text"), SimpleTextAttributes.LINK_ATTRIBUTES) {
        addParameter()
      }

  }

  internal fun addParameter() {
    // The new row takes the first suggested property's name and default value, or null for both
    // when there are no suggestions.
    val defaultSuggestion = propertiesFetcher().firstOrNull()
    addItem<CliArgumentViewModel>(this, myListModel, CliArgumentViewModel(defaultSuggestion?.propertyName, defaultSuggestion?.defaultValue))
  }

  fun setParameters(urls: List<CliArgumentViewModel>) {
    // Copies the given list into a mutable list and replaces all existing rows with it.
    myListModel.items = urls.toMutableList()
  }
}
