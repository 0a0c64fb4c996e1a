/*
 * Opens a prepared diagram in a file editor tab instead of a popup. showReadyDiagram runs on the
 * EDT, marks the diagram's virtual file initialized and opens it with focus; in headless or
 * unit-test mode it first pins the file to the first listed editor provider. If no editor opens,
 * the builder is disposed. Otherwise, when the loader-screen flag is set, the editor starts in a
 * loading state, which afterDiagramIsShown clears once the base class's post-show stage completes.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorComposite;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.UmlVirtualFileSystem;

import java.util.Collection;
import java.util.concurrent.CompletionStage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowDiagram extends ShowDiagramBase {

  /**
   * Set through setWithLoaderScreen before showReadyDiagram runs, and read there to decide whether
   * the editor starts in the loading state.
   */
  private boolean myWithLoaderScreen = false;
  public ShowDiagram() { }

  public ShowDiagram(boolean isAlwaysAvailable) {
    super(isAlwaysAvailable);
  }

  @Override
  protected boolean isPopup() {
    return false;
  }

  @Override
  public @NotNull CompletionStage<Void> showReadyDiagram(@Nullable Object element,
                                                         @NotNull Collection<Object> additionalElements,
                                                         @NotNull DiagramBuilder builder,
                                                         @NotNull UmlVirtualFileSystem.UmlVirtualFile file,
                                                         @NotNull RelativePoint popupLocation) {
    return Futures.runInEdtAsync(() -> {
      Project project = builder.getProject();
      UmlVirtualFileSystem.setInitialized(file);
      Application application = ApplicationManager.getApplication();
      if (application.isHeadlessEnvironment() || application.isUnitTestMode()) {
        // Stores the first entry of getProviderList on the file under FileEditorProvider.KEY;
        // get(0) throws if that list is empty.
        file.putUserData(FileEditorProvider.KEY, FileEditorProviderManager.getInstance().getProviderList(project, file).get(0));
      }
      FileEditorManagerEx manager = FileEditorManagerEx.getInstanceEx(project);
      FileEditorComposite editorComposite = manager.openFile(file, null, new FileEditorOpenOptions().withRequestFocus());
      // An empty composite means no editor was opened for the file. In that case the builder is
      // disposed unless it is already disposed, and the loading state is never set.
      if (editorComposite.getAllEditors().isEmpty() && !Disposer.isDisposed(builder)) {
        Disposer.dispose(builder);
      }
      else if (myWithLoaderScreen) {
        builder.getEditor().setLoading(true);
      }
    });
  }

  @Override
  public @NotNull CompletionStage<Void> afterDiagramIsShown(@Nullable Object element,
                                                            @NotNull Collection<Object> additionalElements,
                                                            @NotNull DiagramBuilder builder,
                                                            UmlVirtualFileSystem.@NotNull UmlVirtualFile file,
                                                            @NotNull RelativePoint popupLocation) {
    return super.afterDiagramIsShown(element, additionalElements, builder, file, popupLocation)
      .thenRunAsync(() -> {
        // Runs on the EDT after the base stage completes, and clears the loading state whether or
        // not it was ever set.
        builder.getEditor().setLoading(false);
      }, Futures.inEdt());
  }

  public void setWithLoaderScreen(boolean value) {
    myWithLoaderScreen = value;
  }

  public boolean withLoaderScreen() {
    return myWithLoaderScreen;
  }

  /**
   * Variant that is always available.
   */
  public static final class Default extends ShowDiagram {
    public Default() {
      super(true);
    }
  }
}
