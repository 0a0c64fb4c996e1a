// Stand-in for the host platform's UiNotifyConnector: runs a task once a component is first shown on screen.
package com.intellij.util.ui.update;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

public final class UiNotifyConnector {
  private UiNotifyConnector() {
  }

  public static void doWhenFirstShown(@NotNull JComponent component, @NotNull Runnable runnable) {
    if (component.isShowing()) {
      runnable.run();
      return;
    }
    component.addHierarchyListener(new HierarchyListener() {
      @Override
      public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && component.isShowing()) {
          component.removeHierarchyListener(this);
          runnable.run();
        }
      }
    });
  }

  /** Tells the activatable when the component is shown and hidden. */
  public static void installOn(@NotNull JComponent component, @NotNull Activatable target) {
    if (component.isShowing()) target.showNotify();
    component.addHierarchyListener(e -> {
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
        if (component.isShowing()) target.showNotify();
        else target.hideNotify();
      }
    });
  }

  /** Tells the activatable only the first time the component is shown. */
  public static final class Once {
    private Once() {
    }

    public static void installOn(@NotNull java.awt.Component component, @NotNull Activatable target) {
      if (component.isShowing()) {
        target.showNotify();
        return;
      }
      component.addHierarchyListener(new HierarchyListener() {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
          if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && component.isShowing()) {
            component.removeHierarchyListener(this);
            target.showNotify();
          }
        }
      });
    }
  }
}
