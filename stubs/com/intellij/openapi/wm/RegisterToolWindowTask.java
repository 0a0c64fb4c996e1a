// Stand-in for the host platform's RegisterToolWindowTask: what a tool window registered at run time is made with.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class RegisterToolWindowTask {
  private final String myId;
  private final ToolWindowAnchor myAnchor;
  private final Icon myIcon;

  public RegisterToolWindowTask(@NotNull String id, @NotNull ToolWindowAnchor anchor, @Nullable Icon icon) {
    myId = id;
    myAnchor = anchor;
    myIcon = icon;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @NotNull ToolWindowAnchor getAnchor() {
    return myAnchor;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }
}
