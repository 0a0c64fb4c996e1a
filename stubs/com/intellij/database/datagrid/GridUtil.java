// Stand-in for the data-grid plug-in's GridUtil: suggests installing a plug-in that an extractor needs (there is no plug-in manager here, so it is only logged).
package com.intellij.database.datagrid;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

public final class GridUtil {
  private GridUtil() {
  }

  public static void suggestPlugin(@NotNull String pluginId) {
    Logger.getInstance(GridUtil.class).info("plug-in suggested: " + pluginId);
  }
}
