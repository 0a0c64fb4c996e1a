// Stand-in for the host platform's ActionToolbarImpl: the toolbar of an action group (the launcher's plain toolbar).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import org.jetbrains.annotations.NotNull;

public class ActionToolbarImpl extends host.PlainActionToolbar {
  public ActionToolbarImpl(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    super(place, group, horizontal);
  }
}
