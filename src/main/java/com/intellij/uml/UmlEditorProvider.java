/*
 * Offers the diagram editor only for diagram files that are initialized and carry a builder, which
 * DiagramBuilderFactoryImpl stores on the file. createEditor then wraps that stored builder in a
 * UmlFileEditorImpl.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Opens diagram files ({@link UmlVirtualFileSystem.UmlVirtualFile}) once they are initialized and their builder is set.
 */
public class UmlEditorProvider implements FileEditorProvider, DumbAware {
  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    // A file whose builder was never stored is refused, even when it is initialized.
    return file instanceof UmlVirtualFileSystem.UmlVirtualFile
           && UmlVirtualFileSystem.isInitialized(file)
           && file.getUserData(DiagramDataKeys.GRAPH_BUILDER) != null;
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    // accept already required the builder, and if it is gone by now, requireNonNull throws instead
    // of opening a tab without one.
    DiagramBuilder builder = Objects.requireNonNull(file.getUserData(DiagramDataKeys.GRAPH_BUILDER));
    return new UmlFileEditorImpl(file, builder);
  }

  @Override
  public @NotNull @NonNls String getEditorTypeId() {
    return "UmlEditor";
  }
}
