// Stand-in for the host platform's FileEditorManagerEx: opens files in editors (kept per project; no tab window is shown).
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorComposite;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileEditorManagerEx extends com.intellij.openapi.fileEditor.FileEditorManager {
  private static final Key<FileEditorManagerEx> INSTANCE_KEY = Key.create("FileEditorManagerEx");
  private final Project myProject;
  private final Map<VirtualFile, FileEditorComposite> myOpenFiles = new LinkedHashMap<>();

  private FileEditorManagerEx(Project project) {
    myProject = project;
  }

  /**
   * Kept in the project's user data and created on the first call, whereas the platform registers
   * this manager as a project service.
   */
  public static synchronized FileEditorManagerEx getInstanceEx(Project project) {
    FileEditorManagerEx manager = project.getUserData(INSTANCE_KEY);
    if (manager == null) {
      manager = new FileEditorManagerEx(project);
      project.putUserData(INSTANCE_KEY, manager);
    }
    return manager;
  }

  /**
   * Opens the file with the provider pinned on it (FileEditorProvider.KEY), else with every registered provider that
   * accepts it, else with the host's text editor for a file with a document; a file already open keeps its editors. The
   * opened file becomes the selected one.
   */
  public FileEditorComposite openFile(VirtualFile file, Window window, FileEditorOpenOptions options) {
    // The window and the options are ignored here, so no focus is requested; the platform uses
    // them to choose the editor window and to focus the editor.
    FileEditorComposite open = myOpenFiles.get(file);
    if (open != null) return select(file, open);
    FileEditorProvider pinned = file.getUserData(FileEditorProvider.KEY);
    List<FileEditorProvider> providers =
      pinned != null ? List.of(pinned) : FileEditorProviderManager.getInstance().getProviderList(myProject, file);
    TextEditorProvider textEditorProvider = TextEditorProvider.getInstance();
    if (providers.isEmpty() && textEditorProvider.accept(myProject, file)) providers.add(textEditorProvider);
    List<FileEditor> editors = new ArrayList<>();
    for (FileEditorProvider provider : providers) {
      editors.add(provider.createEditor(myProject, file));
    }
    FileEditorComposite composite = new FileEditorComposite() {
      @Override
      public List<FileEditor> getAllEditors() {
        return editors;
      }

      @Override
      public List<FileEditorProvider> getAllProviders() {
        return providers;
      }
    };
    return editors.isEmpty() ? composite : select(file, composite);
  }

  /** Makes the file the last opened, so the selected one; a change of selection is published to the project's listeners. */
  private FileEditorComposite select(VirtualFile file, FileEditorComposite composite) {
    VirtualFile[] files = getOpenFiles();
    myOpenFiles.remove(file);
    myOpenFiles.put(file, composite);
    if (files.length == 0 || !file.equals(files[files.length - 1])) {
      myProject.getMessageBus().syncPublisher(com.intellij.openapi.fileEditor.FileEditorManagerListener.FILE_EDITOR_MANAGER)
        .selectionChanged(new com.intellij.openapi.fileEditor.FileEditorManagerEvent(this, file, composite.getAllEditors().get(0)));
    }
    return composite;
  }

  public VirtualFile[] getOpenFiles() {
    return myOpenFiles.keySet().toArray(VirtualFile.EMPTY_ARRAY);
  }

  @Override
  public FileEditor getSelectedEditor() {
    // The selected editor here is the first editor of the file opened or reselected last, not that
    // of the focused tab in an editor window as on the platform.
    VirtualFile[] files = getOpenFiles();
    if (files.length == 0) return null;
    List<FileEditor> editors = getEditorList(files[files.length - 1]);
    return editors.isEmpty() ? null : editors.get(0);
  }

  @Override
  public com.intellij.openapi.editor.Editor getSelectedTextEditor() {
    return getSelectedEditor() instanceof com.intellij.openapi.fileEditor.TextEditor textEditor ? textEditor.getEditor() : null;
  }

  public List<FileEditor> getEditorList(VirtualFile file) {
    FileEditorComposite composite = myOpenFiles.get(file);
    return composite == null ? List.of() : composite.getAllEditors();
  }

  @Override
  public void closeFile(VirtualFile file) {
    FileEditorComposite composite = myOpenFiles.remove(file);
    if (composite != null) {
      for (FileEditor editor : composite.getAllEditors()) editor.dispose();
      myProject.getMessageBus().syncPublisher(com.intellij.openapi.fileEditor.FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file);
    }
  }
}
