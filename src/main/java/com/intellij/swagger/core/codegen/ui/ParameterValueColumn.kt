/*
 * Table column that shows and edits a generator parameter's value. A null value shows as empty
 * text, and every cell accepts edits, writing the typed text straight into the view model.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.CliArgumentViewModel
import com.intellij.util.ui.ColumnInfo

internal class ParameterValueColumn : ColumnInfo<CliArgumentViewModel, String>(SwaggerBundle.message("run.configuration.codegen.parameter.value.title")) {

  override fun valueOf(item: CliArgumentViewModel): String {
    return item.value ?: ""
  }

  override fun setValue(item: CliArgumentViewModel, value: String) {
    item.value = value
  }

  override fun isCellEditable(item: CliArgumentViewModel?): Boolean {
    return true
  }
}
