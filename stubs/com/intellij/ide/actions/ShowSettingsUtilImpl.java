// Stand-in for the host platform's ShowSettingsUtilImpl: helpers of the settings dialog.
package com.intellij.ide.actions;

import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;

public final class ShowSettingsUtilImpl {
  private ShowSettingsUtilImpl() {
  }

  /** The key under which the size of a dialog showing this page is remembered. */
  public static @NotNull String createDimensionKey(@NotNull Configurable configurable) {
    return "#" + configurable.getClass().getName();
  }

  /** Opens the settings on the page with the given id; the filter text is not used here. */
  public static void showSettingsDialog(@org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project,
                                        @org.jetbrains.annotations.Nullable String idToSelect,
                                        @org.jetbrains.annotations.Nullable String filter) {
    if (idToSelect != null) com.intellij.openapi.options.ShowSettingsUtil.getInstance().showSettingsDialog(project, idToSelect);
  }
}
