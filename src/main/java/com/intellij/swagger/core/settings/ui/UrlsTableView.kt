package com.intellij.swagger.core.settings.ui

import com.intellij.openapi.project.Project
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.settings.UrlInfo
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel

/**
 * The editable list of remote specification urls of the settings page.
 */
internal class UrlsTableView(private val project: Project) : TableView<UrlInfo>(ListTableModel(UrlColumn)) {

  init {
    emptyText.text = SwaggerBundle.message("settings.remote.specifications.empty")
  }

  fun setUrls(urls: List<UrlInfo>) {
    listTableModel.items = urls.toMutableList()
  }

  /**
   * Adds a row (empty unless a url is given) and, for an empty one, starts editing it.
   */
  fun addUrl(url: String? = null) {
    listTableModel.addRow(UrlInfo(url))
    val row = listTableModel.rowCount - 1
    setRowSelectionInterval(row, row)
    if (url == null) editCellAt(row, 0)
  }

  private object UrlColumn : ColumnInfo<UrlInfo, String>(SwaggerBundle.message("settings.remote.specifications.url.column")) {
    override fun valueOf(item: UrlInfo): String = item.urlString.orEmpty()

    override fun isCellEditable(item: UrlInfo): Boolean = true

    override fun setValue(item: UrlInfo, value: String) {
      item.urlString = value
    }
  }
}
