// Stand-in for the host platform's IdeStatusBarImpl: a status bar that keeps its widgets by id, each shown as a label
// with the widget's icon and tooltip; a click on the label goes to the widget's click consumer.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

public class IdeStatusBarImpl implements StatusBar {
  private final @Nullable Project myProject;
  private final Map<String, StatusBarWidget> myWidgets = new LinkedHashMap<>();
  private final Map<String, JLabel> myComponents = new LinkedHashMap<>();

  public IdeStatusBarImpl(@Nullable Project project) {
    myProject = project;
  }

  @Override
  public @Nullable Project getProject() {
    return myProject;
  }

  @Override
  public synchronized @Nullable StatusBarWidget getWidget(@NotNull String id) {
    return myWidgets.get(id);
  }

  public synchronized @Nullable JComponent getWidgetComponent(@NotNull String id) {
    return myComponents.get(id);
  }

  @Override
  public void addWidget(@NotNull StatusBarWidget widget) {
    String id = widget.ID();
    // Every widget gets a new label here, even a CustomStatusBarWidget, whose own getComponent the
    // platform status bar shows instead; the label carries only the tooltip and an icon, so the
    // text of a TextPresentation is not shown, unlike in the platform class.
    JLabel label = new JLabel();
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        StatusBarWidget.WidgetPresentation presentation = widget.getPresentation();
        Consumer<MouseEvent> consumer = presentation == null ? null : presentation.getClickConsumer();
        if (consumer != null) consumer.consume(e);
      }
    });
    synchronized (this) {
      myWidgets.put(id, widget);
      myComponents.put(id, label);
    }
    widget.install(this);
    updateWidget(id);
  }

  @Override
  public void updateWidget(@NotNull String id) {
    StatusBarWidget widget;
    JLabel label;
    synchronized (this) {
      widget = myWidgets.get(id);
      label = myComponents.get(id);
    }
    if (widget == null || label == null) return;
    StatusBarWidget.WidgetPresentation presentation = widget.getPresentation();
    label.setToolTipText(presentation == null ? null : presentation.getTooltipText());
    label.setIcon(presentation instanceof StatusBarWidget.IconPresentation ? ((StatusBarWidget.IconPresentation)presentation).getIcon() : null);
  }

  @Override
  public void removeWidget(@NotNull String id) {
    StatusBarWidget widget;
    synchronized (this) {
      widget = myWidgets.remove(id);
      myComponents.remove(id);
    }
    if (widget != null) Disposer.dispose(widget);
  }
}
