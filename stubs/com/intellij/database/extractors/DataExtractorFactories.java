// Stand-in for the data-grid plug-in's DataExtractorFactories: the extractor chosen for a grid (kept as grid user data, CSV by default) and its display name.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Consumer;

public final class DataExtractorFactories {
  public static final Key<DataExtractorFactory> SELECTED_FACTORY = Key.create("DataGrid.SelectedExtractorFactory");
  private static final DataExtractorFactory CSV = () -> "CSV";

  private DataExtractorFactories() {
  }

  /** The extractor scripts found for the helper (there is no scripts folder here, so none). */
  public static @NotNull List<Object> getExtractorScripts(@NotNull ExtractorsHelper helper, @Nullable Object filter) {
    return List.of();
  }

  public static @NotNull DataExtractorFactory getExtractorFactory(@NotNull DataGrid grid, @NotNull Consumer<String> pluginSuggester) {
    DataExtractorFactory factory = grid.getUserData(SELECTED_FACTORY);
    return factory != null ? factory : CSV;
  }

  public static @NotNull String getDisplayName(@NotNull DataExtractorFactory factory, @NotNull List<Object> scripts) {
    return factory.getName();
  }
}
