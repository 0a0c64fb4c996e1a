// Stand-in for the host platform's ActionInGroup: an action just added to a group (to place it further).
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public class ActionInGroup {
  private final DefaultActionGroup myGroup;
  private final AnAction myAction;

  ActionInGroup(@NotNull DefaultActionGroup group, @NotNull AnAction action) {
    myGroup = group;
    myAction = action;
  }

  public @NotNull ActionInGroup setAsSecondary(boolean isSecondary) {
    return this;
  }

  public @NotNull DefaultActionGroup getGroup() {
    return myGroup;
  }

  public @NotNull AnAction getAction() {
    return myAction;
  }
}
