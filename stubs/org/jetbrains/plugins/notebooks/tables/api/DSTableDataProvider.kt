// Stand-in for the notebooks plug-in's table data provider: reads a table's columns, types and shape through a command executor.
package org.jetbrains.plugins.notebooks.tables.api

import com.google.gson.JsonParser

class DSTableDataProvider(private val type: DSTableDataType) {
  fun getTableInfo(executor: DSTableCommandExecutor, name: String, value: String): DSDataFrameInfo {
    val columns = if (type == DSTableDataType.PANDAS_DATA_FRAME) "[str(c) for c in $name.columns], [str(t) for t in $name.dtypes]"
                  else "[str(getattr($name, 'name', ''))], [str($name.dtype)]"
    val json = JsonParser.parseString(executor.execute(
      "import json; print(json.dumps([$columns, ' x '.join(str(d) for d in $name.shape)]))")).asJsonArray
    return DSDataFrameInfo(json[0].asJsonArray.map { it.asString }, json[1].asJsonArray.map { it.asString }, json[2].asString, type, null)
  }
}
