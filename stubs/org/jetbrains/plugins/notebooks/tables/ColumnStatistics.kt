// Stand-in for the notebooks plug-in's column statistic: one named value (Count, Mean, Missing ...) of a column.
package org.jetbrains.plugins.notebooks.tables

class ColumnStatistics(val statisticsName: String, val statisticsValue: String)
