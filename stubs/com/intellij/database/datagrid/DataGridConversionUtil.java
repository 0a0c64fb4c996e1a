// Stand-in for the data-grid plug-in's DataGridConversionUtil: a grid's rows and columns as a data frame (the grid stand-in keeps it as user data).
package com.intellij.database.datagrid;

import com.intellij.bigdatatools.visualization.dataframe.DataFrame;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class DataGridConversionUtil {
  public static final Key<DataFrame> DATA_FRAME = Key.create("DataGrid.DataFrame");

  private DataGridConversionUtil() {
  }

  public static @NotNull DataFrame getDataFrame(@NotNull DataGrid grid) {
    DataFrame frame = grid.getUserData(DATA_FRAME);
    return frame != null ? frame : new DataFrame(Map.of());
  }
}
