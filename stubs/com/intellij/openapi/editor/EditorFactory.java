// Stand-in for the host platform's EditorFactory: creates plain documents and editors (host.PlainDocument, host.PlainEditor).
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import host.PlainDocument;
import host.PlainEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each editor it creates in a list until releaseEditor, and tells every registered factory
 * listener of each creation and release. The editors are plain ones, made with the given document,
 * project, file and viewer flag.
 */
public class EditorFactory {
  private static final EditorFactory ourInstance = new com.intellij.openapi.editor.impl.EditorFactoryImpl();
  private final List<Editor> myEditors = new CopyOnWriteArrayList<>();

  public static @NotNull EditorFactory getInstance() {
    return ourInstance;
  }

  public @NotNull Document createDocument(@NotNull CharSequence text) {
    return new PlainDocument(text);
  }

  public @NotNull Document createDocument(char @NotNull [] text) {
    return new PlainDocument(new String(text));
  }

  public @NotNull Editor createEditor(@NotNull Document document) {
    return createEditor(document, null, (VirtualFile)null, false);
  }

  public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project) {
    return createEditor(document, project, (VirtualFile)null, false);
  }

  public @NotNull Editor createViewer(@NotNull Document document) {
    return createEditor(document, null, (VirtualFile)null, true);
  }

  public @NotNull Editor createViewer(@NotNull Document document, @Nullable Project project) {
    return createEditor(document, project, (VirtualFile)null, true);
  }

  public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @Nullable VirtualFile file, boolean isViewer) {
    Editor editor = new PlainEditor(document, project, file, isViewer);
    myEditors.add(editor);
    for (com.intellij.openapi.editor.event.EditorFactoryListener listener : myListeners) {
      listener.editorCreated(new com.intellij.openapi.editor.event.EditorFactoryEvent(this, editor));
    }
    return editor;
  }

  /**
   * The file type is ignored here, so the editor gets no highlighter from it, unlike the platform,
   * which sets up highlighting for the given file type.
   */
  public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull com.intellij.openapi.fileTypes.FileType fileType, boolean isViewer) {
    return createEditor(document, project, (VirtualFile)null, isViewer);
  }

  public void releaseEditor(@NotNull Editor editor) {
    myEditors.remove(editor);
    if (editor instanceof PlainEditor) ((PlainEditor)editor).release();
    for (com.intellij.openapi.editor.event.EditorFactoryListener listener : myListeners) {
      listener.editorReleased(new com.intellij.openapi.editor.event.EditorFactoryEvent(this, editor));
    }
  }

  public Editor @NotNull [] getAllEditors() {
    return myEditors.toArray(Editor.EMPTY_ARRAY);
  }

  public Editor @NotNull [] getEditors(@NotNull Document document) {
    List<Editor> result = new ArrayList<>();
    for (Editor editor : myEditors) {
      if (editor.getDocument() == document) result.add(editor);
    }
    return result.toArray(Editor.EMPTY_ARRAY);
  }

  public Editor @NotNull [] getEditors(@NotNull Document document, @Nullable Project project) {
    List<Editor> result = new ArrayList<>();
    for (Editor editor : getEditors(document)) {
      if (project == null || project.equals(editor.getProject())) result.add(editor);
    }
    return result.toArray(Editor.EMPTY_ARRAY);
  }

  private final com.intellij.openapi.editor.event.EditorEventMulticaster myEventMulticaster =
    new com.intellij.openapi.editor.event.EditorEventMulticaster();

  /** The listeners of all editors' events. */
  public @NotNull com.intellij.openapi.editor.event.EditorEventMulticaster getEventMulticaster() {
    return myEventMulticaster;
  }

  private final List<com.intellij.openapi.editor.event.EditorFactoryListener> myListeners = new CopyOnWriteArrayList<>();

  /** Tells the listener of editors created and released until parentDisposable is disposed. */
  public void addEditorFactoryListener(@NotNull com.intellij.openapi.editor.event.EditorFactoryListener listener,
                                       @NotNull com.intellij.openapi.Disposable parentDisposable) {
    myListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }
}
