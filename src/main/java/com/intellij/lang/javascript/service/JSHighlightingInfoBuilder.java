/*
 * Collects, under read access, the editor state a language service needs that may differ from
 * disk: unsaved documents inside the project's all-scope and documents open in editors, each kept
 * only if the caller's filter accepts its file, plus one modification stamp per file.
 * createUpdateContext fills unsaved documents first, then opened ones, into separate content maps
 * but one shared timestamp map, so a stamp already recorded for an unsaved file is not
 * overwritten. Helpers also give a file's normalized content-root and source-root paths and its
 * system-dependent path.
 */
package com.intellij.lang.javascript.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class JSHighlightingInfoBuilder {
  @NotNull
  public static JSLanguageServiceUpdateContext createUpdateContext(@NotNull Project project, @NotNull Predicate<? super VirtualFile> filesFilter) {
    // Both helpers read documents and editor state, so the caller must already hold read access;
    // this fails fast otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    Map<VirtualFile, Document> nameToUnsavedContent = new HashMap<>();
    Map<VirtualFile, Document> nameToOpenContent = new HashMap<>();
    Map<VirtualFile, Long> nameToTimestamps = new HashMap<>();
    // Order matters: fillByOpenedEditors skips files already in nameToTimestamps, so for a file
    // that is both unsaved and open the unsaved document's own stamp is the one kept.
    fillByUnsavedDocuments(project, nameToUnsavedContent, nameToTimestamps, filesFilter);
    fillByOpenedEditors(project, nameToOpenContent, nameToTimestamps, filesFilter);
    return new JSLanguageServiceUpdateContext(nameToUnsavedContent, nameToOpenContent, nameToTimestamps);
  }

  private static void fillByOpenedEditors(@NotNull Project project,
                                          @NotNull Map<VirtualFile, Document> nameToContent,
                                          @NotNull Map<VirtualFile, Long> nameToTimestamps,
                                          @NotNull Predicate<? super VirtualFile> filesFilter) {
    Map<VirtualFile, Document> filteredFiles = getFilteredOpenedFiles(project, filesFilter);
    for (Map.Entry<VirtualFile, Document> entry : filteredFiles.entrySet()) {
      VirtualFile processedOpenedFile = entry.getKey();
      Document document = entry.getValue();
      // Every filtered open document goes into the open-content map, even when the same file is
      // also in the unsaved map.
      nameToContent.put(processedOpenedFile, document);
      if (nameToTimestamps.containsKey(processedOpenedFile)) continue;
      // For a file that is open but not unsaved, the stamp is the larger of file and document
      // stamps, e.g. file 12 and document 9 give 12.
      final long processedStamp = getTimestamp(processedOpenedFile, document);
      nameToTimestamps.put(processedOpenedFile, processedStamp);
    }
  }

  /**
   * Returns the greater of the file's and the document's modification stamps, so a change to
   * either one raises the result; when they are equal that shared value is returned.
   */
  public static long getTimestamp(@NotNull VirtualFile openedFile, @NotNull Document document) {
    long processedStamp = openedFile.getModificationStamp();
    final long processedDocumentModificationStamp = document.getModificationStamp();
    if (processedStamp < processedDocumentModificationStamp) {
      processedStamp = processedDocumentModificationStamp;
    }
    return processedStamp;
  }

  private static void fillByUnsavedDocuments(@NotNull Project project,
                                             @NotNull Map<VirtualFile, Document> nameToContent,
                                             @NotNull Map<VirtualFile, Long> nameToTimestamps,
                                             @NotNull Predicate<? super VirtualFile> filter) {
    FileDocumentManager manager = FileDocumentManager.getInstance();
    // Unsaved documents whose files fall outside the project's all-scope are dropped even if the
    // filter accepts them.
    GlobalSearchScope scope = ProjectScope.getAllScope(project);
    final Document[] unsavedDocuments = manager.getUnsavedDocuments();
    for (Document document : unsavedDocuments) {
      // Documents with no backing file give null here and are skipped, as are files the filter or
      // the scope rejects.
      final VirtualFile virtualFile = manager.getFile(document);
      if (virtualFile != null && filter.test(virtualFile) && scope.accept(virtualFile)) {
        nameToContent.put(virtualFile, document);
        nameToTimestamps.put(virtualFile, document.getModificationStamp());
      }
    }
  }

  @NotNull
  public static Pair<String, String> getModuleInfo(@NotNull Project project, @NotNull VirtualFile file) {
    ProjectFileIndex projectFileIndex = ProjectFileIndex.getInstance(project);
    VirtualFile contentRoot = projectFileIndex.getContentRootForFile(file);
    String contentRootPath = null;
    if (contentRoot != null) contentRootPath = JSLanguageServiceUtil.normalizeNameAndPath(contentRoot.getPath());

    VirtualFile sourceRoot = projectFileIndex.getSourceRootForFile(file);
    String sourceRootPath = null;
    if (sourceRoot != null) sourceRootPath = JSLanguageServiceUtil.normalizeNameAndPath(sourceRoot.getPath());

    return Pair.create(contentRootPath, sourceRootPath);
  }

  @NotNull
  public static String toPath(@NotNull VirtualFile configFile) {
    // Converts the file's path separators to the form used by the current operating system.
    return FileUtil.toSystemDependentName(configFile.getPath());
  }

  @NotNull
  public static Map<VirtualFile, Document> getFilteredOpenedFiles(@NotNull Project project,
                                                                  @NotNull Predicate<? super @NotNull VirtualFile> filesFilter) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    Map<VirtualFile, Document> filesToOpen = new HashMap<>();
    // Opened documents come from the project's JSEditorService; only entries whose file passes the
    // filter are copied into the new map returned to the caller.
    JSEditorService editorService = project.getService(JSEditorService.class);
    Map<VirtualFile, Document> unfiltered = editorService.getOpenedDocuments();
    for (Map.Entry<VirtualFile, Document> entry : unfiltered.entrySet()) {
      if (filesFilter.test(entry.getKey())) filesToOpen.put(entry.getKey(), entry.getValue());
    }
    return filesToOpen;
  }
}
