package com.intellij.lang.javascript.linter;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a linter's fixes over the selected files and the accepted files in the selected folders. Offered while the
 * linter is turned on.
 */
public abstract class JSLinterFixAction extends AnAction {
  protected JSLinterFixAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  /**
   * Whether the files are reloaded from disk after the linter fixed them.
   */
  protected boolean needRefreshFilesAfter() {
    return true;
  }

  /**
   * Whether the file's unsaved changes are saved before the linter runs.
   */
  protected abstract boolean shouldSaveBeforeToolInvocation(@Nullable VirtualFile file);

  protected abstract boolean isFileAccepted(@NotNull Project project, @NotNull VirtualFile file);

  protected abstract @NotNull JSLinterConfiguration<?> getConfiguration(@NotNull Project project);

  protected abstract Task createTask(@NotNull Project project,
                                     @NotNull Collection<? extends VirtualFile> filesToProcess,
                                     @NotNull Runnable completeCallback,
                                     boolean modalProgress);

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    e.getPresentation().setEnabledAndVisible(project != null && files != null && files.length > 0 &&
                                             getConfiguration(project).getExtendedState().isEnabled());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    VirtualFile[] selected = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    if (project == null || selected == null) return;
    processFiles(project, selected, false, false);
  }

  /**
   * Runs the fixes over the accepted files among the given ones (and in the given folders). Unsaved changes of the
   * files the linter reads are saved first, except when the fixes run as an action on save, while the documents are
   * being saved.
   */
  public void processFiles(@NotNull Project project, VirtualFile @NotNull [] selected, boolean modalProgress, boolean actionOnSave) {
    Collection<VirtualFile> files = new LinkedHashSet<>();
    for (VirtualFile file : selected) {
      collectAcceptedFiles(project, file, files);
    }
    if (files.isEmpty()) return;
    if (!actionOnSave) {
      FileDocumentManager documentManager = FileDocumentManager.getInstance();
      for (Document document : documentManager.getUnsavedDocuments()) {
        if (shouldSaveBeforeToolInvocation(documentManager.getFile(document))) {
          documentManager.saveDocument(document);
        }
      }
    }
    List<VirtualFile> processed = new ArrayList<>(files);
    Runnable completeCallback = () -> {
      if (needRefreshFilesAfter()) {
        VfsUtil.markDirtyAndRefresh(false, false, false, processed.toArray(VirtualFile.EMPTY_ARRAY));
      }
    };
    ProgressManager.getInstance().run(createTask(project, processed, completeCallback, modalProgress));
  }

  private void collectAcceptedFiles(@NotNull Project project, @NotNull VirtualFile file, @NotNull Collection<VirtualFile> files) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        collectAcceptedFiles(project, child, files);
      }
    }
    else if (isFileAccepted(project, file)) {
      files.add(file);
    }
  }
}
