// Stand-in for the notebooks plug-in's DSTableViewer: a table viewer showing a DataFrame of an expression.
package org.jetbrains.plugins.notebooks.tables.api

class DSTableViewer(
  val dataFrameInfo: DSDataFrameInfo,
  val panelInfo: DSPanelInfo,
  val currentExpression: String,
  /** Whether the whole table, not only its first rows, is loaded. */
  val loadFullTable: Boolean,
)
