/*
 * Describes a file editor that shows a diagram: it exposes the builders for the model and the
 * view, the underlying file, and hooks for loading and diagram state, alongside deprecated
 * accessors.
 */
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.command.undo.DocumentReferenceProvider;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramFileEditor extends FileEditor, DocumentReferenceProvider {

  default boolean isOpenedForTheFirstTime() { return true; }

  @ApiStatus.Internal
  @NotNull VirtualFile getOriginalVirtualFile();

  @NotNull
  default DiagramBuilder getModelBuilder() {
    // Both the model and view builders default to the same getBuilder() result, and a null result
    // throws NullPointerException.
    return Objects.requireNonNull(getBuilder());
  }

  @NotNull
  default DiagramBuilder getViewBuilder() {
    return Objects.requireNonNull(getBuilder());
  }

  void setUmlState(final @Nullable DiagramState umlState);

  /**
   * Does nothing by default.
   */
  default void setLoading(boolean loading) {}

  @Deprecated(forRemoval = true)
  default boolean isInitialized() {
    return true;
  }

  /**
   * @deprecated Use {@link #getModelBuilder()} instead.
   */
  @Deprecated
  default @Nullable DiagramBuilder getBuilder() {
    return getModelBuilder();
  }

  @Deprecated
  default boolean isEditable() {
    return true;
  }

  /**
   * @deprecated Use {@code getModelBuilder().getDataModel().getOriginalElement()} instead.
   */
  @Deprecated(forRemoval = true)
  default @Nullable Object getOriginalElement() {
    // Throws through getModelBuilder if no builder is present, although the element it returns may
    // itself be null.
    return getModelBuilder().getDataModel().getOriginalElement();
  }
}
