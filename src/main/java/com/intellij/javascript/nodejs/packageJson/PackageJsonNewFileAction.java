/*
 * A project-view action that creates a package.json through PackageJsonFileTemplate in the single
 * selected directory. It is shown only when that directory has no package.json yet. update runs on
 * a background thread and applies the same checks as actionPerformed. After creation it selects
 * the new file in the view and puts the caret back if the selected editor was already showing that
 * file.
 */
package com.intellij.javascript.nodejs.packageJson;

import com.intellij.ide.IdeView;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonFileTemplate;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PackageJsonNewFileAction extends DumbAwareAction {

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final PsiDirectory psiDir = getPsiDirectory(e);
    if (psiDir == null || !psiDir.isValid()) return;

    // The callback receives the created file; when it gets null, nothing is selected.
    PackageJsonFileTemplate.create(psiDir, true, (packageJson) -> {
      if (packageJson != null) {
        Project project = psiDir.getProject();
        IdeView view = e.getData(LangDataKeys.IDE_VIEW);
        Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (view != null) {
          // The offset is captured before selectElement. A value of -1 means nothing to restore:
          // there is no editor, the editor shows another document, or the caret was at 0.
          int offset = editor != null &&
                       editor.getDocument().equals(PsiDocumentManager.getInstance(project).getDocument(packageJson))
                       ? getOffsetToPreserve(editor) : -1;
          view.selectElement(packageJson);
          // offset is not -1 only when editor was non-null, so the dereference holds; the disposal
          // check covers the editor being closed during selection.
          if (offset != -1 && !editor.isDisposed()) {
            editor.getCaretModel().moveToOffset(offset);
          }
        }
      }
    });
  }

  private static int getOffsetToPreserve(@NotNull Editor editor) {
    int offset = editor.getCaretModel().getOffset();
    // A caret at offset 0 is treated the same as no editor, so it is never restored.
    return offset == 0 ? -1 : offset;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isAvailable(e));
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT runs update off the UI thread, where isAvailable performs its VFS lookup.
    return ActionUpdateThread.BGT;
  }

  private static boolean isAvailable(@NotNull AnActionEvent e) {
    PsiDirectory psiDir = getPsiDirectory(e);
    if (psiDir == null || !psiDir.isValid()) {
      return false;
    }

    VirtualFile virtualDir = psiDir.getVirtualFile();
    // The action is hidden whenever the directory already holds a package.json.
    return virtualDir.isValid() && virtualDir.isDirectory() && PackageJsonUtil.findChildPackageJsonFile(virtualDir) == null;
  }

  private static @Nullable PsiDirectory getPsiDirectory(@NotNull AnActionEvent e) {
    IdeView view = e.getData(LangDataKeys.IDE_VIEW);
    PsiDirectory[] directories = view != null ? view.getDirectories() : PsiDirectory.EMPTY_ARRAY;
    // Exactly one selected directory is required; selecting none or several disables the action.
    return directories.length == 1 ? directories[0] : null;
  }
}
