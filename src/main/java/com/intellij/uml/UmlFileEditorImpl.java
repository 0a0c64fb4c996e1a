/*
 * Wraps one diagram builder as a file editor tab. The constructor registers the tab as the
 * builder's editor and puts the builder into a zoomable viewport, which serves as the tab's
 * component. The tab never reports changes, and its dispose marks it invalid and disposes the
 * builder along with it. Diagram state and the loading flag are only stored for others to read.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataKeys;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uml.components.UmlGraphZoomableViewport;

import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor tab of a diagram: shows the builder's graph view for a {@link UmlVirtualFileSystem.UmlVirtualFile}.
 */
public class UmlFileEditorImpl extends UserDataHolderBase implements DiagramFileEditor {
  private final @NotNull VirtualFile myFile;
  private final @NotNull DiagramBuilder myBuilder;
  private final @NotNull UmlGraphZoomableViewport myComponent;
  private @Nullable DiagramState myUmlState;
  private boolean myLoading;
  private boolean myDisposed;

  public UmlFileEditorImpl(@NotNull VirtualFile file, @NotNull DiagramBuilder builder) {
    myFile = file;
    myBuilder = builder;
    myComponent = new UmlGraphZoomableViewport(builder);
    // From here on, the builder's getEditor returns this tab.
    builder.setEditor(this);
  }

  /**
   * Answers the data requests of a diagram's view: the builder and its project.
   */
  public static @Nullable Object getData(@NotNull @NonNls String dataId, @NotNull DiagramBuilder builder) {
    if (DiagramDataKeys.BUILDER.is(dataId)) return builder;
    if (CommonDataKeys.PROJECT.is(dataId)) return builder.getProject();
    return null;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public @NotNull JComponent getPreferredFocusedComponent() {
    // Focus goes to the graph view, which the builder creates on its first request, and not to the
    // viewport around it.
    return myBuilder.getView().getJComponent();
  }

  @Override
  public @NotNull String getName() {
    return "Diagram";
  }

  @Override
  public boolean isModified() {
    // Nothing in the tab is ever unsaved, so it is never reported as modified.
    return false;
  }

  @Override
  public boolean isValid() {
    // Stays true until dispose, whether or not the builder is still alive.
    return !myDisposed;
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  @Override
  public @NotNull VirtualFile getOriginalVirtualFile() {
    return myFile;
  }

  @Override
  public @NotNull DiagramBuilder getModelBuilder() {
    return myBuilder;
  }

  @Override
  public void setUmlState(@Nullable DiagramState umlState) {
    myUmlState = umlState;
  }

  public @Nullable DiagramState getUmlState() {
    return myUmlState;
  }

  @Override
  public void setLoading(boolean loading) {
    myLoading = loading;
  }

  public boolean isLoading() {
    return myLoading;
  }

  @Override
  public Collection<DocumentReference> getDocumentReferences() {
    DocumentReference reference = myBuilder.getDocumentReference();
    // UmlGraphBuilder reports no document, so its tabs list none.
    return reference == null ? Collections.emptyList() : Collections.singletonList(reference);
  }

  @Override
  public void dispose() {
    myDisposed = true;
    // The check keeps a builder that was disposed elsewhere from being disposed again, and a
    // second dispose of the tab skips it too.
    if (!Disposer.isDisposed(myBuilder)) {
      Disposer.dispose(myBuilder);
    }
  }
}
