package com.intellij.diagram.v2.painting;

import com.intellij.diagram.v2.handles.GraphChartHandle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ready-made painters of charts; an application service.
 */
public interface GraphChartPainterService {
  static @NotNull GraphChartPainterService getInstance() {
    return ApplicationManager.getApplication().getService(GraphChartPainterService.class);
  }

  /**
   * Draws each node as one label with the text and icon that the provider gives.
   */
  <N, E> @NotNull GraphChartNodePainter<N, E> getLabelWithIconNodePainter(@NotNull LabelWithIconNodeStyleProvider<N, E> provider);

  <N, E> @NotNull GraphChartEdgePainter<N, E> getDefaultEdgePainter(@NotNull GraphChartEdgePainter<N, E> styleProvider);

  <N, E> @NotNull GraphChartGroupNodePainter<N, E> getDefaultGroupNodePainter(@NotNull GraphChartGroupNodePainter<N, E> styleProvider);

  @FunctionalInterface
  interface LabelWithIconNodeStyleProvider<N, E> {
    @NotNull
    LabelWithIcon getLabelWithIcon(@NotNull GraphChartHandle<N, E> chart, @NotNull N node);

    /**
     * The icon, text and background of a node's label; the background falls back to the chart's colour scheme when null.
     */
    final class LabelWithIcon {
      private final @Nullable Icon myIcon;
      private final @Nullable SimpleColoredText myText;
      private final @Nullable Color myBackgroundColor;

      public LabelWithIcon(@Nullable Icon icon, @Nullable @Nls String text, @Nullable Color backgroundColor) {
        myIcon = icon;
        myText = text == null ? null : new SimpleColoredText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
        myBackgroundColor = backgroundColor;
      }

      public @Nullable Icon getIcon() {
        return myIcon;
      }

      public @Nullable SimpleColoredText getText() {
        return myText;
      }

      public @Nullable Color getBackgroundColor() {
        return myBackgroundColor;
      }
    }
  }
}
