/*
 * Fixes saved files with ESLint or the standard-style linter when run-on-save is enabled.
 * processDocuments keeps only documents backed by local files in project content, then hands them
 * to a single fix action. ESLint takes precedence when both linters are enabled. The run-on-save
 * flag is read from the ESLint configuration's state even when only the standard-style linter is
 * on.
 */
package com.intellij.lang.javascript.linter.eslint;

import com.intellij.ide.actionsOnSave.impl.ActionsOnSaveFileDocumentManagerListener;
import com.intellij.lang.javascript.linter.eslint.standardjs.StandardJSConfiguration;
import com.intellij.lang.javascript.linter.eslint.standardjs.StandardJSFixAction;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SlowOperations;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;

final class ESLintActionOnSave extends ActionsOnSaveFileDocumentManagerListener.ActionOnSave {

  @Override
  public boolean isEnabledForProject(@NotNull Project project) {
    return isFixOnSaveEnabled(project);
  }

  public static boolean isFixOnSaveEnabled(@NotNull Project project) {
    EslintConfiguration config = EslintConfiguration.getInstance(project);
    // Example: ESLint off, standard-style linter on, run-on-save on gives true; with both linters
    // off the result is false regardless of the flag.
    return (config.isEnabled() || StandardJSConfiguration.getInstance(project).isEnabled()) && config.getExtendedState().getState().isRunOnSave();
  }

  @Override
  public void processDocuments(@NotNull Project project, @NotNull Document @NotNull [] documents) {
    // Returns without work when the fix-on-save check fails at save time.
    if (!isEnabledForProject(project)) return;

    final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    final ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    final VirtualFile[] affectedFiles =
      ContainerUtil.mapNotNull(documents, document -> {
                                 final VirtualFile file = fileDocumentManager.getFile(document);
                                 // Marks the file checks as a known slow operation;
                                 // try-with-resources closes the token after each document.
                                 try (AccessToken ignored = SlowOperations.knownIssue("WEB-61752, EA-846309")) {
                                   // Documents with no backing file, or files outside the local
                                   // file system or project content, map to null and are dropped
                                   // by mapNotNull.
                                   if (file != null && file.isInLocalFileSystem() && fileIndex.isInContent(file)) return file;
                                   return null;
                                 }
                               }
        , VirtualFile.EMPTY_ARRAY);

    // No fix action runs when every document was filtered out.
    if (affectedFiles.length > 0) {
      // The else-if runs at most one action, and the standard-style fix only when ESLint is
      // disabled.
      if (EslintConfiguration.getInstance(project).isEnabled()) {
        new EsLintFixAction().processFiles(project, affectedFiles, false, true);
      }
      else if (StandardJSConfiguration.getInstance(project).isEnabled()) {
        new StandardJSFixAction().processFiles(project, affectedFiles, false, true);
      }
    }
  }
}
