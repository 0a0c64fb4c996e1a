package com.intellij.diagram;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates diagram builders; an application service.
 */
public abstract class DiagramBuilderFactory {
  public static @NotNull DiagramBuilderFactory getInstance() {
    return ApplicationManager.getApplication().getService(DiagramBuilderFactory.class);
  }

  public abstract @NotNull DiagramBuilder create(@NotNull Project project,
                                                 @NotNull DiagramProvider<?> provider,
                                                 @Nullable Object element,
                                                 @Nullable VirtualFile file);

  /**
   * The builder that holds the data model shown by the given builder: the editor's model builder, or
   * the builder itself when it has no editor.
   */
  public @NotNull DiagramBuilder getModelBuilder(@NotNull DiagramBuilder builder) {
    DiagramFileEditor editor = builder.getEditor();
    return editor != null ? editor.getModelBuilder() : builder;
  }
}
