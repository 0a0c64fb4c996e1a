/*
 * An action that is enabled only when the project has at least one root tsconfig file. When run,
 * it asks each root config's compiler service to compile that config's project. update and
 * actionPerformed each query the root configs on their own, so the list may differ between the two
 * calls.
 */
package com.intellij.lang.typescript.compiler.action;

import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compiles the project of every root tsconfig through the service.
 */
public class TypeScriptCompileAllAction extends DumbAwareAction {
  public TypeScriptCompileAllAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // Disabled with no project, or with an empty list of root configs.
    e.getPresentation().setEnabled(project != null && !TypeScriptConfigUtil.getRootConfigFiles(project).isEmpty());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    for (VirtualFile configFile : TypeScriptConfigUtil.getRootConfigFiles(project)) {
      // Looked up with the unchecked variant, keyed by the config file itself. A config with no
      // service is skipped, and the remaining configs are still compiled.
      TypeScriptCompilerService service = TypeScriptService.getCompilerServiceForFileUnchecked(project, configFile);
      if (service != null) {
        service.compileProject(configFile);
      }
    }
  }
}
