// Stand-in for the notebooks plug-in's table API functions: the table kind of a debugger value and the provider of its data.
package org.jetbrains.plugins.notebooks.tables.api

import com.intellij.openapi.project.Project
import com.jetbrains.python.debugger.PyDebugValue

/** The table kind of a value by its Python type; null for a value that is no table. */
fun getDSTableDataType(value: PyDebugValue): DSTableDataType? = when (value.type) {
  "DataFrame" -> DSTableDataType.PANDAS_DATA_FRAME
  "Series" -> DSTableDataType.PANDAS_SERIES
  "ndarray" -> DSTableDataType.NUMPY_ARRAY
  else -> null
}

fun getTableDataProvider(project: Project, type: DSTableDataType, text: DSTableText): DSTableDataProvider = DSTableDataProvider(type)
