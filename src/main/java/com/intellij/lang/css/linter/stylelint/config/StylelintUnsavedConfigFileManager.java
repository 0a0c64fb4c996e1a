package com.intellij.lang.css.linter.stylelint.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Stylelint reads its config from disk, so a run waits while a config file has unsaved edits; the edits are saved
 * (later, on the UI thread) and the next run uses them.
 */
public final class StylelintUnsavedConfigFileManager {
  private final Project myProject;

  public StylelintUnsavedConfigFileManager(@NotNull Project project) {
    myProject = project;
  }

  /**
   * True when none of the configs has unsaved edits; otherwise asks for them to be saved and returns false.
   */
  public boolean requestSaveIfNeeded(@NotNull Collection<VirtualFile> configs) {
    FileDocumentManager documentManager = FileDocumentManager.getInstance();
    boolean saved = true;
    for (VirtualFile config : configs) {
      if (documentManager.isFileModified(config)) {
        Document document = documentManager.getCachedDocument(config);
        if (document != null) {
          ApplicationManager.getApplication().invokeLater(() -> {
            if (!myProject.isDisposed()) documentManager.saveDocument(document);
          });
          saved = false;
        }
      }
    }
    return saved;
  }
}
