// Stand-in for the data-grid plug-in's DataGrid: a result grid, with its panel, its listeners and its rows and columns (as a data frame).
package com.intellij.database.datagrid;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface DataGrid extends Disposable, UserDataHolder {
  @NotNull GridMainPanel getPanel();

  void addDataGridListener(@NotNull DataGridListener listener, @NotNull Disposable parent);

  boolean shouldShowCopyExtractor();
}
