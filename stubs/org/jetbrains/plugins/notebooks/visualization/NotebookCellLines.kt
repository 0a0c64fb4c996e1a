// Stand-in for the notebooks plug-in's NotebookCellLines: the cells of a notebook as ranges of document lines.
package org.jetbrains.plugins.notebooks.visualization

interface NotebookCellLines {
  /** A cell: its number and the document lines it spans. */
  data class Interval(val ordinal: Int, val lines: IntRange)
}
