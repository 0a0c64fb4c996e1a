// Stand-in for the data-grid plug-in's DatabaseDataKeys: the data key of the grid an action runs in.
package com.intellij.database;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.openapi.actionSystem.DataKey;

public final class DatabaseDataKeys {
  public static final DataKey<DataGrid> DATA_GRID_KEY = DataKey.create("DATA_GRID_KEY");

  private DatabaseDataKeys() {
  }
}
