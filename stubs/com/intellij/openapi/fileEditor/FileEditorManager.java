// Stand-in for the host platform's FileEditorManager: the project's open editors (see FileEditorManagerEx; no tab window is shown).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class FileEditorManager {
  /** A client property of a panel above an editor: no separator line is drawn between them. */
  public static final com.intellij.openapi.util.Key<Boolean> SEPARATOR_DISABLED = com.intellij.openapi.util.Key.create("FileEditorSeparatorDisabled");
  /** A client property of a panel above an editor: the border drawn between them. */
  public static final com.intellij.openapi.util.Key<javax.swing.border.Border> SEPARATOR_BORDER = com.intellij.openapi.util.Key.create("FileEditorSeparatorBorder");
  public static @NotNull FileEditorManager getInstance(@NotNull Project project) {
    return FileEditorManagerEx.getInstanceEx(project);
  }

  /** Redraws the file's tab title and icon; there are no tabs here. */
  /** Shows the component above the editor; the stand-in keeps it in the editor's user data. */
  public void addTopComponent(@NotNull FileEditor editor, @NotNull javax.swing.JComponent component) {
    java.util.List<javax.swing.JComponent> components = editor.getUserData(TOP_COMPONENTS_KEY);
    if (components == null) {
      components = new java.util.concurrent.CopyOnWriteArrayList<>();
      editor.putUserData(TOP_COMPONENTS_KEY, components);
    }
    components.add(component);
  }

  public void removeTopComponent(@NotNull FileEditor editor, @NotNull javax.swing.JComponent component) {
    java.util.List<javax.swing.JComponent> components = editor.getUserData(TOP_COMPONENTS_KEY);
    if (components != null) components.remove(component);
  }

  private static final com.intellij.openapi.util.Key<java.util.List<javax.swing.JComponent>> TOP_COMPONENTS_KEY =
    com.intellij.openapi.util.Key.create("FileEditorManager.topComponents");

  public void updateFilePresentation(@NotNull VirtualFile file) {
  }

  public abstract VirtualFile @NotNull [] getOpenFiles();

  /** Whether the file is among the open files. */
  public boolean isFileOpen(@NotNull VirtualFile file) {
    return java.util.Arrays.asList(getOpenFiles()).contains(file);
  }

  /** The first editor of the file opened last, or null when no file is open. */
  public abstract @org.jetbrains.annotations.Nullable FileEditor getSelectedEditor();

  /** The selected editor of the file when the file is the one selected. */
  public @org.jetbrains.annotations.Nullable FileEditor getSelectedEditor(@NotNull VirtualFile file) {
    FileEditor editor = getSelectedEditor();
    return editor != null && file.equals(editor.getFile()) ? editor : null;
  }

  /** The text editor of the selected file, or null when it has none. */
  public abstract @org.jetbrains.annotations.Nullable com.intellij.openapi.editor.Editor getSelectedTextEditor();

  /** Opens the descriptor's file and returns its editors. */
  public @NotNull java.util.List<FileEditor> openEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor) {
    return java.util.List.of(openFile(descriptor.getFile(), focusEditor));
  }

  /** The editors open for the file, none when it is not open. */
  public FileEditor @NotNull [] getEditors(@NotNull VirtualFile file) {
    return ((FileEditorManagerEx)this).getEditorList(file).toArray(new FileEditor[0]);
  }

  /** Closes the file's editors; nothing happens when it is not open. */
  public void closeFile(@NotNull VirtualFile file) {
  }

  /** Opens the file in its editors (or finds them open); searchForOpen makes no difference here. */
  public FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor, boolean searchForOpen) {
    return openFile(file, focusEditor);
  }

  /** Opens the file in its editors (or finds them open) and returns them. */
  public FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor) {
    com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions options = new com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions();
    if (focusEditor) options = options.withRequestFocus();
    return ((FileEditorManagerEx)this).openFile(file, null, options).getAllEditors().toArray(new FileEditor[0]);
  }

  /**
   * Opens the descriptor's file and gives the editor of its text editor; with no registered text editor for it, a plain
   * editor over its document (null for a file with none).
   */
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.editor.Editor openTextEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor) {
    for (FileEditor editor : openEditor(descriptor, focusEditor)) {
      if (editor instanceof TextEditor textEditor) return textEditor.getEditor();
    }
    com.intellij.openapi.editor.Document document = FileDocumentManager.getInstance().getDocument(descriptor.getFile());
    return document == null ? null : new host.PlainEditor(document, descriptor.getProject(), descriptor.getFile(), false);
  }

  /** The editors of every open file. */
  public FileEditor @NotNull [] getAllEditors() {
    java.util.List<FileEditor> editors = new java.util.ArrayList<>();
    for (VirtualFile file : getOpenFiles()) {
      editors.addAll(java.util.Arrays.asList(getEditors(file)));
    }
    return editors.toArray(new FileEditor[0]);
  }

  /** The selected editor, as the one editor selected here. */
  public FileEditor @NotNull [] getSelectedEditors() {
    FileEditor editor = getSelectedEditor();
    return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
  }
}
