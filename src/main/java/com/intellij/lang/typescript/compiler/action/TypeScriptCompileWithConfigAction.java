/*
 * Enables and runs a compile of one tsconfig's whole project. Both update and actionPerformed find
 * the config through getConfigFile. It takes the file open in the context's editor, or else the
 * selected file, and returns that file when it is itself a config, or else the config found for
 * it. The compile then goes to the compiler service chosen for that config file.
 */
package com.intellij.lang.typescript.compiler.action;

import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.TypeScriptService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigFileType;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compiles the whole project of a tsconfig through the service: the config of the context's file, or the context's
 * file when it is a config.
 */
public class TypeScriptCompileWithConfigAction extends DumbAwareAction {
  public TypeScriptCompileWithConfigAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // The action is enabled only when there is a project, the settings do not compile a main file,
    // and a config can be found from the context. Subclasses can change the settings check by
    // overriding canUseOnlyConfigs.
    e.getPresentation().setEnabled(project != null &&
                                   canUseOnlyConfigs(project, TypeScriptCompilerSettings.getSettings(project)) &&
                                   getConfigFile(e.getDataContext()) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    VirtualFile configFile = getConfigFile(e.getDataContext());
    // The context is resolved again here instead of relying on update. A missing project or config
    // makes the action do nothing.
    if (project == null || configFile == null) return;
    TypeScriptCompilerService service = TypeScriptService.getCompilerServiceForFileUnchecked(project, configFile);
    // When no compiler service matches the config file, the action does nothing and reports
    // nothing.
    if (service != null) {
      service.compileProject(configFile);
    }
  }

  /**
   * The file shown in the context's editor.
   */
  public static @Nullable VirtualFile getCurrentFile(@Nullable DataContext context) {
    // Returns null when there is no context or no editor in it; otherwise the editor's document is
    // mapped back to its file.
    Editor editor = context == null ? null : CommonDataKeys.EDITOR.getData(context);
    return editor == null ? null : FileDocumentManager.getInstance().getFile(editor.getDocument());
  }

  /**
   * A project compiles by its configs alone unless the service compiles one main file.
   */
  protected boolean canUseOnlyConfigs(@NotNull Project project, TypeScriptCompilerSettings settings) {
    return !settings.useMainFile();
  }

  protected @Nullable VirtualFile getConfigFile(@Nullable DataContext context) {
    if (context == null) return null;
    Project project = CommonDataKeys.PROJECT.getData(context);
    VirtualFile file = getCurrentFile(context);
    // The editor's file wins, so the selected file is used only when the context holds no editor.
    if (file == null) {
      file = CommonDataKeys.VIRTUAL_FILE.getData(context);
    }
    if (project == null || file == null) return null;
    // A config file is compiled as it is, without looking up another config that covers it.
    if (file.getFileType() instanceof TypeScriptConfigFileType) return file;
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(project, file);
    return config != null ? config.getConfigFile() : null;
  }
}
