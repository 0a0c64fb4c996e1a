// Stand-in for the version control log's VcsLogContentUtil: opens log views as tabs of the Version Control tool window.
package com.intellij.vcs.log.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.TabGroupId;
import com.intellij.vcs.log.ui.MainVcsLogUi;
import org.jetbrains.annotations.NotNull;

import java.util.function.Function;

public final class VcsLogContentUtil {
  public static final String TOOL_WINDOW_ID = "Version Control";

  private VcsLogContentUtil() {
  }

  /** Makes a log view with the factory and adds it as a tab named by tabDisplayName, selected when focus is asked. */
  public static <U extends MainVcsLogUi> @NotNull U openLogTab(@NotNull Project project, @NotNull VcsLogManager logManager,
                                                                @NotNull TabGroupId tabGroupId, @NotNull Function<U, String> tabDisplayName,
                                                                @NotNull VcsLogManager.VcsLogUiFactory<? extends U> factory, boolean focus) {
    U logUi = factory.createLogUi(project, logManager.getDataManager());
    ToolWindowManager manager = ToolWindowManager.getInstance(project);
    ToolWindow toolWindow = manager.getToolWindow(TOOL_WINDOW_ID);
    if (toolWindow == null) toolWindow = manager.registerToolWindow(new RegisterToolWindowTask(TOOL_WINDOW_ID, ToolWindowAnchor.BOTTOM, null));
    // The tabGroupId argument is ignored, so each view is a separate tab, whereas the platform
    // groups log tabs under that id.
    Content content = ContentFactory.getInstance().createContent(logUi.getMainComponent(), tabDisplayName.apply(logUi), false);
    content.setCloseable(true);
    Disposer.register(content, logUi);
    toolWindow.getContentManager().addContent(content);
    if (focus) {
      toolWindow.getContentManager().setSelectedContent(content, true);
      toolWindow.show();
    }
    return logUi;
  }

  public static void showLogIsNotAvailableMessage(@NotNull Project project) {
    // A modal warning dialog here; the platform shows a warning balloon over the changes view
    // instead.
    Messages.showWarningDialog(project, "Log is not available", "Version Control");
  }
}
