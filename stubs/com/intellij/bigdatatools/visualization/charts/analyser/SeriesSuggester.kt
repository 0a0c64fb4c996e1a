// Stand-in for the charts plug-in's SeriesSuggester: which columns of a data frame to draw (here: those holding numbers only).
package com.intellij.bigdatatools.visualization.charts.analyser

import com.intellij.bigdatatools.visualization.dataframe.DataFrame

object SeriesSuggester {
  @JvmStatic
  fun getSingleSuggestion(dataFrame: DataFrame): List<String> =
    dataFrame.columns.filterValues { values -> values.isNotEmpty() && values.all { it is Number } }.keys.sorted()
}
