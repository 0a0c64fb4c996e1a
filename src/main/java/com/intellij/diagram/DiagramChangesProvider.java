package com.intellij.diagram;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language's support for diff diagrams: which changed files it understands and how their versions compare.
 */
public abstract class DiagramChangesProvider {
  public static final ExtensionPointName<DiagramChangesProvider> EP = ExtensionPointName.create("com.intellij.diagram.changesProvider");

  public abstract boolean accept(@NotNull FileType type, @NotNull String filename);

  /**
   * @return the tracker of one change, or null if this provider cannot compare the two versions.
   */
  public abstract @Nullable ChangeTracker createTracker(@NotNull Project project, @Nullable PsiFile before, @Nullable PsiFile after);
}
