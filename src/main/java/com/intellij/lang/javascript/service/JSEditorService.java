package com.intellij.lang.javascript.service;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The documents of the files open in the project's editors, which language services keep in sync.
 */
@Service(Service.Level.PROJECT)
public final class JSEditorService {
  private final @NotNull Project myProject;

  public JSEditorService(@NotNull Project project) {
    myProject = project;
  }

  /**
   * Open files without a document (binary files) are left out.
   */
  public @NotNull Map<VirtualFile, Document> getOpenedDocuments() {
    Map<VirtualFile, Document> result = new HashMap<>();
    for (VirtualFile file : FileEditorManager.getInstance(myProject).getOpenFiles()) {
      Document document = FileDocumentManager.getInstance().getDocument(file);
      if (document != null) result.put(file, document);
    }
    return result;
  }
}
