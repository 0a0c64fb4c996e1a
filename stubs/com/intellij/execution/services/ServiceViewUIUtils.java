// Stand-in for the Services view's ServiceViewUIUtils: the look of tabs in a service's details.
package com.intellij.execution.services;

import com.intellij.ui.content.ContentUI;
import org.jetbrains.annotations.NotNull;

public final class ServiceViewUIUtils {
  private ServiceViewUIUtils() {
  }

  public static @NotNull ContentUI getServicesAlignedTabbedPaneContentUI() {
    return new ContentUI() {
    };
  }
}
