// Stand-in for the host platform's ActionGroupUtil: the children of a group that are enabled and visible after their update.
package com.intellij.openapi.actionSystem;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class ActionGroupUtil {
  private ActionGroupUtil() {
  }

  public static @NotNull JBIterable<AnAction> getActiveActions(@NotNull ActionGroup group, @NotNull AnActionEvent e) {
    List<AnAction> result = new ArrayList<>();
    for (AnAction child : group.getChildren(e)) {
      AnActionEvent event = AnActionEvent.createFromAnAction(child, null, e.getPlace(), e.getDataContext());
      child.update(event);
      if (event.getPresentation().isEnabledAndVisible()) result.add(child);
    }
    return JBIterable.from(result);
  }
}
