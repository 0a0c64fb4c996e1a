// Stand-in for the data-grid plug-in's DataGridListener: hears of changes to a grid's content.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataGridListener {
  default void onContentChanged(@NotNull DataGrid dataGrid, @Nullable GridRequestSource.RequestPlace place) {
  }
}
