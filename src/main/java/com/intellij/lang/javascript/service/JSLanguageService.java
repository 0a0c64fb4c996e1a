/*
 * Contract for a JavaScript language service that produces highlighting errors for a PsiFile, with
 * default hooks for editor open and close, service state, version, id and quick fixes. A static
 * helper saves changed files and then reruns highlighting for one file.
 */
package com.intellij.lang.javascript.service;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSLanguageService {
  /**
   * No-op by default; implementations may react to a file's editor being opened or its last editor
   * closed.
   */
  default void openEditor(@NotNull VirtualFile file) {
  }

  default void closeLastEditor(@NotNull VirtualFile file) {
  }

  /**
   * The future yields the errors for the file; a null return means no highlighting result is
   * produced.
   */
  @Nullable
  CompletableFuture<List<JSAnnotationError>> highlight(@NotNull PsiFile file);

  boolean canHighlight(@NotNull PsiFile file);

  boolean isAcceptable(@NotNull VirtualFile file);

  /**
   * False by default, meaning no running service is reported.
   */
  default boolean isServiceCreated() {
    return false;
  }

  @Nullable
  default SemVer getServiceVersion() {
    return null;
  }

  /**
   * Identifier used when an implementation does not override it.
   */
  default String getServiceId() {
    return "other";
  }

  @SuppressWarnings("UnusedDeclaration")
  @NotNull
  default Collection<? extends IntentionAction> getServiceFixes(@NotNull PsiFile file,
                                                                @Nullable PsiElement element,
                                                                @NotNull JSAnnotationError result) {
    // No fixes by default, whatever the element or error.
    return ContainerUtil.emptyList();
  }

  static void saveChangedFilesAndRestartHighlighting(@NotNull PsiFile file,
                                                     @NotNull Collection<VirtualFile> changedFiles) {
    Project project = file.getProject();
    ApplicationManager.getApplication().invokeLater(
      () -> {
        for (VirtualFile config : changedFiles) {
          Document document = FileDocumentManager.getInstance().getDocument(config);
          // Files for which no document can be obtained are skipped; saving happens before the
          // restart so the rerun sees the saved content.
          if (document != null) FileDocumentManager.getInstance().saveDocument(document);
        }
        DaemonCodeAnalyzer.getInstance(project).restart(file);
      }, project.getDisposed()
    );
  }
}
