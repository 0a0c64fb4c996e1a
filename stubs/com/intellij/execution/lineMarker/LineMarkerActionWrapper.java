// Stand-in for the host platform's LineMarkerActionWrapper: a gutter marker's action, wrapping the original one for the element it marks.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineMarkerActionWrapper extends ActionGroup {
  protected final PsiElement myElement;
  private final AnAction myOrigin;

  public LineMarkerActionWrapper(@NotNull PsiElement element, @NotNull AnAction origin) {
    myElement = element;
    myOrigin = origin;
    copyFrom(origin);
  }

  public @NotNull AnAction getDelegate() {
    return myOrigin;
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    return myOrigin instanceof ActionGroup group ? group.getChildren(e) : EMPTY_ARRAY;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // The event reaches the delegate unchanged in this stub, while the platform's wrapper passes
    // it on with data pointing at myElement.
    myOrigin.update(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    myOrigin.actionPerformed(e);
  }
}
