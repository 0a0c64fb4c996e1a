// Stand-in for the notebooks plug-in's DSTableDataType: the kinds of table a viewer shows.
package org.jetbrains.plugins.notebooks.tables.api

enum class DSTableDataType(val typeDataWithDocumentation: DSTypeDataWithDocumentation) {
  PANDAS_DATA_FRAME(DSTypeDataWithDocumentation("pandas", "DataFrame")),
  PANDAS_SERIES(DSTypeDataWithDocumentation("pandas", "Series")),
  NUMPY_ARRAY(DSTypeDataWithDocumentation("numpy", "ndarray")),
}
