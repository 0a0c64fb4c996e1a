// Stand-in for the notebooks plug-in's DSDataFrameInfo: what is known of a table (columns, their types and statistics, its size and kind).
package org.jetbrains.plugins.notebooks.tables.api

import org.jetbrains.plugins.notebooks.tables.ColumnDescriptionStatistics

class DSDataFrameInfo(
  val columnNames: List<String>,
  val columnTypes: List<String>,
  /** The table's shape, e.g. `3 x 2`. */
  val dim: String,
  val tableType: DSTableDataType?,
  val columnsDescribeInfo: List<ColumnDescriptionStatistics>?,
)
