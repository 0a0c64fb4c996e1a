// Stand-in for the host platform's ActionGroup: an action that holds child actions.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class ActionGroup extends AnAction {
  public static final ActionGroup EMPTY_GROUP = new ActionGroup() {
    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
      return EMPTY_ARRAY;
    }
  };

  public ActionGroup() {
  }

  public ActionGroup(@Nullable String shortName, boolean popup) {
    super(shortName);
    setPopup(popup);
  }

  public ActionGroup(@NotNull Supplier<String> shortName, boolean popup) {
    super(shortName);
    setPopup(popup);
  }

  public ActionGroup(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  public ActionGroup(@NotNull Supplier<String> dynamicText, @NotNull Supplier<String> dynamicDescription, @Nullable Icon icon) {
    super(dynamicText, dynamicDescription, icon);
  }

  public abstract AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

  public boolean isPopup() {
    return getTemplatePresentation().isPopupGroup();
  }

  public final void setPopup(boolean popup) {
    getTemplatePresentation().setPopupGroup(popup);
  }

  /**
   * Every group counts as dumb aware in this stub, whatever its class, while the platform decides
   * this per group.
   */
  public boolean isDumbAware() {
    return true;
  }

  /** Performing a group does nothing by itself. */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}
