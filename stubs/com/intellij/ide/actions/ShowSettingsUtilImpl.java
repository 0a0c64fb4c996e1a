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
}
