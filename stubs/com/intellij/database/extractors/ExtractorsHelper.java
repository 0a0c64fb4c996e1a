// Stand-in for the data-grid plug-in's ExtractorsHelper: where a grid's extractor scripts are looked for.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.DataGrid;
import org.jetbrains.annotations.NotNull;

public class ExtractorsHelper {
  private final DataGrid myGrid;

  private ExtractorsHelper(@NotNull DataGrid grid) {
    myGrid = grid;
  }

  public static @NotNull ExtractorsHelper getInstance(@NotNull DataGrid grid) {
    return new ExtractorsHelper(grid);
  }

  public @NotNull DataGrid getGrid() {
    return myGrid;
  }
}
