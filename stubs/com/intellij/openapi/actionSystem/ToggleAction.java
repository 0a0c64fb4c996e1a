// Stand-in for the host platform's ToggleAction: an action that flips isSelected/setSelected when performed.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class ToggleAction extends AnAction implements Toggleable {
  public ToggleAction() {
  }

  public ToggleAction(@Nullable String text) {
    super(text);
  }

  public ToggleAction(@NotNull Supplier<String> text) {
    super(text);
  }

  public ToggleAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  public ToggleAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  public ToggleAction(@NotNull Supplier<String> text, @Nullable Icon icon) {
    super(text, icon);
  }

  @Override
  public final void actionPerformed(@NotNull AnActionEvent e) {
    boolean state = !isSelected(e);
    setSelected(e, state);
    Toggleable.setSelected(e.getPresentation(), state);
  }

  public abstract boolean isSelected(@NotNull AnActionEvent e);

  public abstract void setSelected(@NotNull AnActionEvent e, boolean state);

  @Override
  public void update(@NotNull AnActionEvent e) {
    Toggleable.setSelected(e.getPresentation(), isSelected(e));
  }
}
