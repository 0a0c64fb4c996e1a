// Stand-in for the host platform's UpdateSession: the presentations and children of actions updated in one event's context.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface UpdateSession {
  @NotNull Presentation presentation(@NotNull AnAction action);

  @NotNull List<? extends AnAction> children(@NotNull ActionGroup group);
}
