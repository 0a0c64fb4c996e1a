// Stand-in for the notebooks plug-in's ColumnDescriptionStatistics: the statistics shown in a column's header.
package org.jetbrains.plugins.notebooks.tables

class ColumnDescriptionStatistics(val columnStatistics: List<ColumnStatistics>)
