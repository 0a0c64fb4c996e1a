/*
 * Application service for in-place node editing. startEditing installs an editor for a builder,
 * and the stop and cancel calls take the builder the editing belongs to; isEditing reports whether
 * editing is under way. Apart from the current editor it holds a last active editor, which
 * dropLastActiveNodeEditor clears. The default methods read the component or edited value off the
 * right editor and give null when none is set.
 */
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the diagram node editor in progress (at most one at a time) and the most recent one, and answers data requests
 * about the value being edited.
 */
public interface DiagramNodeEditingManager extends DataProvider {
  /**
   * Fetched from the application, so all projects and diagrams share one manager.
   */
  static @NotNull DiagramNodeEditingManager getInstance() {
    return ApplicationManager.getApplication().getService(DiagramNodeEditingManager.class);
  }

  @Nullable DiagramNodeEditor getCurrentNodeEditor();

  @Nullable DiagramNodeEditor getLastActiveNodeEditor();

  void dropLastActiveNodeEditor();

  void startEditing(@NotNull DiagramNodeEditor editor, @NotNull DiagramBuilder builder);

  void stopEditing(@NotNull DiagramBuilder builder);

  void cancelEditing(@NotNull DiagramBuilder builder);

  boolean isEditing();

  default @Nullable JComponent getCurrentEditorComponent() {
    DiagramNodeEditor editor = getCurrentNodeEditor();
    return editor == null ? null : editor.getEditorComponent();
  }

  default @Nullable Object getCurrentValue() {
    DiagramNodeEditor editor = getCurrentNodeEditor();
    return editor == null ? null : editor.getEditedValue();
  }

  /**
   * Reads the last active editor rather than the current one, so it can answer when no editor is
   * current.
   */
  default @Nullable Object getLastActiveValue() {
    DiagramNodeEditor editor = getLastActiveNodeEditor();
    return editor == null ? null : editor.getEditedValue();
  }
}
