/*
 * Shows the status text of the active TypeScript service in the status bar and opens a popup of
 * compile, restart and settings actions when clicked. getWidgetState prefers the service for the
 * current editor file and falls back to the project service that wants a status bar. It hides the
 * widget when neither exists or the chosen service reports no status text. Updates come from the
 * TypeScript message bus and from leaving dumb mode. The popup's action group computes its
 * children when they are requested, and the compile submenu resolves config files from the popup's
 * data context at that point.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.typescript.compiler.TypeScriptCompileCurrentFileAction;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.TypeScriptLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.TypeScriptService;
import com.intellij.lang.typescript.compiler.action.TypeScriptCompileAllAction;
import com.intellij.lang.typescript.compiler.action.TypeScriptCompileWithConfigAction;
import com.intellij.lang.typescript.compiler.action.TypeScriptRestartServiceAction;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptMessageBus;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptStatusBarWidget extends EditorBasedStatusBarPopup {
  @NonNls
  public static final String ID = "TypeScriptInfo";

  public TypeScriptStatusBarWidget(@NotNull Project project, @NotNull CoroutineScope scope) {
    super(project, false, scope);
  }

  @NotNull
  @Override
  public @NonNls String ID() {
    return ID;
  }

  @Override
  protected @NotNull WidgetState getWidgetState(@Nullable VirtualFile file) {
    // A null file skips the per-file lookup and goes straight to the project-level fallback below.
    TypeScriptService service = file == null ? null : TypeScriptService.getForFile(getProject(), file);
    if (service == null) {
      service = getService();
    }
    if (service == null) {
      return WidgetState.HIDDEN;
    }
    // A service with no status text still hides the widget; otherwise the same text serves as
    // tooltip and bar text, and true enables the click action.
    String statusText = service.getStatusText();
    if (statusText == null) {
      return WidgetState.HIDDEN;
    }
    return new WidgetState(statusText, statusText, true);
  }

  @Override
  protected void registerCustomListeners(@NotNull MessageBusConnection connection) {
    // Service status changes published on the TypeScript message bus call update so the text is
    // recomputed; exiting dumb mode triggers the same refresh.
    TypeScriptMessageBus.get(getProject()).register(this::update);
    connection.subscribe(DumbService.DUMB_MODE, new DumbService.DumbModeListener() {
      @Override
      public void exitDumbMode() {
        update();
      }
    });
  }

  @Override
  protected @NotNull ListPopup createPopup(@NotNull DataContext context) {
    // The popup has no title and supports speed search over the action names.
    final ActionGroup group = createGroup(context);
    return JBPopupFactory.getInstance()
      .createActionGroupPopup(null, group, context, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false);
  }

  @Override
  protected @NotNull StatusBarWidget createInstance(@NotNull Project project) {
    // The new instance reuses this widget's coroutine scope.
    return new TypeScriptStatusBarWidget(project, getScope());
  }

  /**
   * Chooses the config files offered for compilation: the file from the compile-with-config helper
   * or the context's virtual file, then, if that is not itself a tsconfig, the config governing
   * it, and only when both yield nothing, the project's root configs. For example, with src/a.ts
   * open under one tsconfig.json, a single entry for that tsconfig results.
   */
  private @NotNull List<AnAction> getCompileActions(@NotNull DataContext context) {
    VirtualFile currentFile = TypeScriptCompileWithConfigAction.getCurrentFile(context);
    if (currentFile == null) {
      currentFile = context.getData(CommonDataKeys.VIRTUAL_FILE);
    }
    final VirtualFile tsConfigCurrentFile = currentFile != null && currentFile.getFileType() instanceof TypeScriptConfigFileType
                                            ? currentFile : null;
    List<VirtualFile> configs = ContainerUtil.createMaybeSingletonList(tsConfigCurrentFile);

    if (configs.isEmpty() && currentFile != null) {
      TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(getProject(), currentFile);
      if (config != null) {
        configs = ContainerUtil.createMaybeSingletonList(config.getConfigFile());
      }
    }

    if (configs.isEmpty())
      configs = TypeScriptConfigUtil.getRootConfigFiles(getProject());

    return getDefaultActions(configs);
  }

  /**
   * Builds the submenu in a fixed order: compile current file, separator, one entry per config,
   * separator, compile all. With no configs the two separators end up adjacent.
   */
  private @NotNull List<AnAction> getDefaultActions(@NotNull Collection<VirtualFile> configs) {
    List<AnAction> actions = new ArrayList<>();
    actions.add(new TypeScriptCompileCurrentFileAction());
    actions.add(new Separator());
    actions.addAll(ContainerUtil.map(configs, file -> new CompileForConfigAction(file)));
    actions.add(new Separator());
    actions.add(new TypeScriptCompileAllAction(JavaScriptBundle.message("typescript.compiler.action.compile.all"), null, null));
    return actions;
  }

  private @NotNull ActionGroup createGroup(@NotNull DataContext context) {
    return new ActionGroup() {
      @Override
      public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
        // The compile submenu appears only for a compiler-backed service, and its entries are
        // recomputed from the captured context whenever it is expanded.
        List<AnAction> actions = new ArrayList<>();

        TypeScriptService service = getService();
        if (service instanceof TypeScriptCompilerService) {
          actions.add(new ActionGroup(JavaScriptBundle.messagePointer("typescript.compiler.action.compile.toolbar"), true) {
            @Override
            public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
              return getCompileActions(context).toArray(AnAction[]::new);
            }
          });
          actions.add(new Separator());
        }

        if (service != null) {
          // The override only sets the enabled flag and leaves visibility unchanged.
          actions.add(new TypeScriptRestartServiceAction(service.getName()) {
            @Override
            protected void setEnableAndVisible(Presentation presentation, final boolean enable) {
              presentation.setEnabled(enable);
            }
          });
        }

        // The settings action is added unconditionally, so the popup always has at least one
        // entry.
        actions.add(TypeScriptLanguageServiceToolWindowManager.createShowSettingsAction(getProject()));
        return actions.toArray(AnAction[]::new);
      }
    };
  }

  /**
   * Returns the project-level service whose showStatusBar check passes, or null when there is
   * none.
   */
  private @Nullable TypeScriptService getService() {
    return TypeScriptService.getForProject(getProject(), TypeScriptService::showStatusBar);
  }

  /**
   * Compile action bound to one config file chosen when the popup was built, labelled with its
   * presentable path.
   */
  private class CompileForConfigAction extends TypeScriptCompileWithConfigAction {
    @NotNull private final VirtualFile myConfigFile;

    CompileForConfigAction(@NotNull VirtualFile configFile) {
      super(TypeScriptCompileCurrentFileAction.getPresentablePath(getProject(), configFile), null, null);
      myConfigFile = configFile;
    }

    @Override
    protected boolean canUseOnlyConfigs(@NotNull Project project, TypeScriptCompilerSettings settings) {
      return true;
    }

    @Override
    protected VirtualFile getConfigFile(@Nullable DataContext e) {
      return myConfigFile;
    }
  }
}
