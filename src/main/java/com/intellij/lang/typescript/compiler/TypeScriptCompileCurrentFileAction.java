package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compiles the TypeScript file of the context through the service that handles it.
 */
public class TypeScriptCompileCurrentFileAction extends DumbAwareAction {
  public TypeScriptCompileCurrentFileAction() {
    super(JavaScriptBundle.messagePointer("typescript.compiler.action.compile.current"));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(getService(e) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    TypeScriptCompilerService service = getService(e);
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    if (service == null || file == null) return;
    service.compileFile(file, true);
  }

  /**
   * The service of a TypeScript file of the context; none for other files.
   */
  private static @Nullable TypeScriptCompilerService getService(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    if (project == null || file == null || !TypeScriptCompilerSettings.acceptFileType(file.getFileType())) return null;
    return TypeScriptService.getCompilerServiceForFile(project, file);
  }

  /**
   * The file's path relative to the project folder, or its whole path outside it.
   */
  public static @NotNull String getPresentablePath(@NotNull Project project, @NotNull VirtualFile file) {
    VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
    String relativePath = projectDir == null ? null : VfsUtilCore.getRelativePath(file, projectDir);
    return relativePath != null ? relativePath : file.getPresentableUrl();
  }
}
