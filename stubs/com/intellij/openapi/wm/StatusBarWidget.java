// Stand-in for the host platform's StatusBarWidget: a widget of the status bar and how it presents itself.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.event.MouseEvent;

public interface StatusBarWidget extends Disposable {
  @NotNull String ID();

  void install(@NotNull StatusBar statusBar);

  @Nullable WidgetPresentation getPresentation();

  interface WidgetPresentation {
    @Nullable String getTooltipText();

    @Nullable Consumer<MouseEvent> getClickConsumer();
  }

  interface IconPresentation extends WidgetPresentation {
    @Nullable Icon getIcon();
  }
}
