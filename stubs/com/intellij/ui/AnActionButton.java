// Stand-in for the host platform's AnActionButton: an action shown as a button of a table's toolbar, placed on a component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Point;

public abstract class AnActionButton extends AnAction {
  private JComponent myContextComponent;

  public AnActionButton(@Nullable String text, @Nullable Icon icon) {
    super(text, null, icon);
  }

  public AnActionButton(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  public AnActionButton() {
    this(null, null);
  }

  public void setContextComponent(@Nullable JComponent contextComponent) {
    myContextComponent = contextComponent;
  }

  public @Nullable JComponent getContextComponent() {
    return myContextComponent;
  }

  /** The data context of the component the button belongs to. */
  public @NotNull com.intellij.openapi.actionSystem.DataContext getDataContext() {
    return com.intellij.ide.DataManager.getInstance().getDataContext(myContextComponent);
  }

  /** Whether the button can be pressed now. */
  public boolean isEnabled() {
    return true;
  }

  /** Just below the component the button belongs to. */
  public @NotNull RelativePoint getPreferredPopupPoint() {
    JComponent component = myContextComponent;
    return new RelativePoint(component, new Point(0, component == null ? 0 : component.getHeight()));
  }

  /** A button that runs the given code. */
  static @NotNull AnActionButton fromRunnable(@Nullable String text, @Nullable Icon icon, @NotNull AnActionButtonRunnable runnable) {
    return new AnActionButton(text, icon) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        runnable.run(this);
      }
    };
  }
}
