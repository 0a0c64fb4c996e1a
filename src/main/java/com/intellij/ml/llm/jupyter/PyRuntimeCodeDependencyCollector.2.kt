package com.intellij.ml.llm.jupyter

import org.jetbrains.plugins.notebooks.tables.ColumnDescriptionStatistics
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo

fun createChatAttachmentText(tableVariable: String,
                             tableInfo: DSDataFrameInfo): String {
  // Unnamed columns get a placeholder label. zip truncates to the shorter of names and types, so a
  // column with no type entry is dropped from the listing.
  val columnData: List<String> = tableInfo.columnNames.map { it.ifEmpty { "column without name" } }.zip(tableInfo.columnTypes).map { "${it.first} of type ${it.second}" }
  // Without describe info, columns are listed with only name and type.
  val columnDataWithStats: String = tableInfo.columnsDescribeInfo?.let {
    val columnStatistics = filter(it).map { describeInfo ->
      describeInfo.columnStatistics.joinToString { statistics -> "${statistics.statisticsName}: ${statistics.statisticsValue}" }
    }
    // zip pairs columns with statistics by position and stops at the shorter list, so if describe
    // info covers fewer columns, the rest are left out of the listing.
    columnData.zip(columnStatistics).joinToString("\n") { "${it.first}. ${it.second}" }
  } ?: columnData.joinToString("\n")
  // A missing table type leaves both parts empty, giving a bare "." in the type text.
  val prompt = "`$tableVariable` points to DataFrame of type: ${tableInfo.tableType?.typeDataWithDocumentation?.frameworkName ?: ""}.${tableInfo.tableType?.typeDataWithDocumentation?.shortName ?: ""} with dimensions ${tableInfo.dim}.\n" +
               "Please make a succinct description of the data and highlight the most important things.\n" +
               "Use $tableVariable variable name for all code snippets for working with this DataFrame.\n" +
               "Do not suggest using `describe`, point out that column statistics is available in table header instead.\n" +
               "Do not use `print` statement when creating a code snippets, just output variable name in a separate line, e.g. use \n" +
               "```\n" +
               "$tableVariable.dropna()\n" +
               "$tableVariable\n" +
               "```\n" +
               "instead of `print($tableVariable.dropna())`.\n\n" +
               "DataFrame has the following columns:\n" +
               columnDataWithStats
  return prompt
}


// keeps only the basic statistics and a non-zero "Missing" count for each column
private fun filter(columnDescriptionStatistics: List<ColumnDescriptionStatistics>): List<ColumnDescriptionStatistics> =
  columnDescriptionStatistics.map {
    // Missing is kept only when its value is not the string "0".
    ColumnDescriptionStatistics(it.columnStatistics.filter { statisticsValue ->
      (statisticsValue.statisticsName == "Missing" && statisticsValue.statisticsValue != "0") || statisticsValue.statisticsName in setOf(
        "Count", "Mean", "Std. Deviation", "Min", "Max")
    })
  }.toList()
