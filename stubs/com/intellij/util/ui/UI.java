// Stand-in for the host platform's UI: the panel factory of settings components (a component with its label).
package com.intellij.util.ui;

import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public final class UI {
  private UI() {
  }

  public static final class PanelFactory {
    private PanelFactory() {
    }

    public static @NotNull ComponentPanelBuilder panel(@NotNull JComponent component) {
      return new ComponentPanelBuilder(component);
    }
  }
}
