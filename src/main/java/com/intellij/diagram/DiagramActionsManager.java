/*
 * Project-level service that receives each diagram action performed by a builder, together with
 * the snapshot taken before the action and the affected files. getInstance looks the service up
 * from the project.
 */
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.state.DiagramSnapshot;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public abstract class DiagramActionsManager {
  public static @NotNull DiagramActionsManager getInstance(@NotNull Project project) {
    // Resolved through the project's service container, so an implementation is registered there
    // as a project service.
    return project.getService(DiagramActionsManager.class);
  }

  public abstract void actionPerformed(
    @NotNull DiagramBuilder builder,
    @NotNull DiagramSnapshot oldSnapshot,
    PsiFile @NotNull ... files
  );

  /**
   * @deprecated use {@link #actionPerformed(DiagramBuilder, DiagramSnapshot, PsiFile...)} instead.
   */
  @Deprecated
  public void notifyUmlListeners(@NotNull DiagramBuilder builder, DiagramState oldState, PsiFile... files) {
  }
}
