/*
 * Shows a Flow icon in the status bar while the Flow server manager reports at least one server,
 * and hides it otherwise. Clicking the icon opens a popup with a restart-all-servers action and a
 * shortcut to the JavaScript settings page. Visibility is re-evaluated when the TypeScript message
 * bus fires, when indexing (dumb mode) ends, or when some caller runs the static updateWidget.
 * updateWidget defers to the UI thread and asks the status bar widgets manager to refresh whatever
 * widget the factory produced.
 */
package com.intellij.lang.javascript.flow.widget;

import com.intellij.icons.AllIcons;
import com.intellij.ide.actions.ShowSettingsUtilImpl;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.flow.FlowJSServerManager;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptMessageBus;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager;
import com.intellij.util.messages.MessageBusConnection;

import icons.JavaScriptLanguageIcons;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSStatusBarWidget extends EditorBasedStatusBarPopup {
  /**
   * The factory's getId returns this same value, which ties the factory to this widget.
   */
  @NonNls
  static final String ID = "FlowJSInfo";

  public FlowJSStatusBarWidget(@NotNull Project project, @NotNull CoroutineScope scope) {
    super(project, false, scope);
  }

  @Override
  public @NonNls @NotNull String ID() {
    return ID;
  }

  @Override
  protected @NotNull WidgetState getWidgetState(@Nullable VirtualFile file) {
    // The file argument is ignored, so every editor gets the same state: hidden when no Flow
    // server exists.
    if (FlowJSServerManager.getInstance(getProject()).getAllServers().isEmpty()) {
      return WidgetState.HIDDEN;
    }
    // Only this visible state carries the Flow icon and the bundle-provided name.
    WidgetState state = new WidgetState("", JavaScriptBundle.message("flow.js.widget.name"), true);
    state.setIcon(JavaScriptLanguageIcons.Flowjs.Flow13);
    return state;
  }

  @Override
  protected void registerCustomListeners(@NotNull MessageBusConnection connection) {
    // Each TypeScript language-service event calls update, which runs getWidgetState again.
    TypeScriptMessageBus.get(getProject()).register(this::update);
    // Once indexing finishes, the widget rechecks the server list.
    connection.subscribe(DumbService.DUMB_MODE, new DumbService.DumbModeListener() {
      @Override
      public void exitDumbMode() {
        update();
      }
    });
  }

  @Override
  protected @NotNull ListPopup createPopup(@NotNull DataContext context) {
    ActionGroup group = createGroup();
    // Speed search lets the user filter the actions by typing, and the trailing false leaves
    // disabled actions out of the popup.
    return JBPopupFactory.getInstance().createActionGroupPopup(null, group, context,
                                                               JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false);
  }

  @Override
  protected @NotNull StatusBarWidget createInstance(@NotNull Project project) {
    // The copy shares this widget's coroutine scope rather than taking a new one.
    return new FlowJSStatusBarWidget(project, getScope());
  }

  private @NotNull ActionGroup createGroup() {
    return new ActionGroup() {
      @Override
      public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
        List<AnAction> actions = new ArrayList<>();
        actions.add(ActionManager.getInstance().getAction("FlowJSRestartAllServersAction"));
        actions.add(createShowSettingsAction(getProject()));
        return actions.toArray(AnAction[]::new);
      }
    };
  }

  private static @NotNull AnAction createShowSettingsAction(@NotNull Project project) {
    return new AnAction(JavaScriptBundle.message("flow.js.show.settings"), null,
                        AllIcons.General.Settings) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Opens the settings dialog at the page with ID "Settings.JavaScript", with an empty
        // search filter.
        ShowSettingsUtilImpl.showSettingsDialog(project, "Settings.JavaScript", "");
      }
    };
  }

  public static void updateWidget(@NotNull Project project) {
    // A default or already disposed project has no status bar to refresh, so the method returns
    // before scheduling anything.
    if (project.isDefault() || project.isDisposed()) return;

    final Application application = ApplicationManager.getApplication();
    // invokeLater runs the refresh later on the UI thread, and the project may be disposed by
    // then, hence the second check inside.
    application.invokeLater(
      () -> {
        if (project.isDisposed()) return;
        StatusBarWidgetsManager statusBarWidgetsManager = project.getService(StatusBarWidgetsManager.class);
        // The manager finds the widget by its factory class, so callers refresh through the
        // factory and never touch a widget instance.
        statusBarWidgetsManager.updateWidget(FlowJSStatusBarWidgetFactory.class);
      }
    );
  }


}
