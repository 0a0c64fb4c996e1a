/*
 * Per-project base for one build tool. Subclasses supply the file manager, application service,
 * tool window manager, task tree view, build file detection, structure fetching and run
 * configuration handling. This class caches the tool window manager and opens the run
 * configuration editor. JsbtFileManager calls fetchBuildfileStructure on a pooled thread when
 * loading a file's structure.
 */
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.EditConfigurationsDialog;
import com.intellij.execution.impl.RunConfigurationSelector;
import com.intellij.ide.DataManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JsbtService {
  protected final @NotNull Project myProject;

  public abstract @NotNull JsbtApplicationService getApplicationService();

  public abstract @NotNull JsbtFileManager getFileManager();


  /**
   * Read and written only on the EDT, as getToolWindowManager asserts, so this lazy field needs no
   * synchronization.
   */
  private JsbtToolWindowManager myToolWindowManager = null;

  public JsbtService(@NotNull Project project) {
    myProject = project;
  }

  /**
   * Lazily creates the tool window manager; must be called on the EDT.
   */
  public final @NotNull JsbtToolWindowManager getToolWindowManager() {
    ThreadingAssertions.assertEventDispatchThread();
    JsbtToolWindowManager toolWindowManager = myToolWindowManager;
    if (toolWindowManager == null) {
      toolWindowManager = createToolWindowManager();
      myToolWindowManager = toolWindowManager;
    }
    return toolWindowManager;
  }

  protected abstract @NotNull JsbtToolWindowManager createToolWindowManager();

  public abstract @NotNull JsbtTaskTreeView createTaskTreeView(@Nullable String helpId);

  /**
   * Detect all build files in project.
   */
  public abstract @NotNull List<VirtualFile> detectAllBuildfiles();

  /**
   * Detect all build files in project content roots.
   */
  public @NotNull List<VirtualFile> detectAllBuildfilesInContentRoots(boolean webModulesOnly) {
    // Convenience overload that passes considerExclusions as false.
    return detectAllBuildfilesInContentRoots(webModulesOnly, false);
  }

  /**
   * Detect all build files in project content roots.
   */
  public abstract @NotNull List<VirtualFile> detectAllBuildfilesInContentRoots(boolean webModulesOnly, boolean considerExclusions);

  public abstract boolean isBuildfile(@NotNull VirtualFile file);

  /**
   * The default finds nothing; subclasses that can locate a build file inside a directory override
   * it.
   */
  public @Nullable VirtualFile findBuildfileInDirectory(@NotNull VirtualFile dir) {
    return null;
  }

  /**
   * Return empty structure.
   */
  public abstract @NotNull JsbtFileStructure createEmptyFileStructure(@NotNull VirtualFile buildfile);

  /**
   * Obtain raw task list. Used in fileManager.
   */
  public abstract @NotNull JsbtFileStructure fetchBuildfileStructure(@NotNull VirtualFile buildfile) throws JsbtTaskFetchException;

  /**
   * Obtain configuration factory.
   */
  public abstract @NotNull ConfigurationFactory getConfigurationFactory();

  public abstract boolean isConfigurationMatched(@NotNull RunConfiguration configuration, @NotNull Object data);

  /**
   * Setup run configuration.
   */
  public abstract void setupRunConfiguration(@NotNull RunConfiguration configuration, @NotNull JsbtTaskSet tasks);

  public abstract boolean showTaskListingSettingsDialog(@Nullable VirtualFile buildfile);

  /**
   * Opens the run configuration editor and preselects the first existing configuration of this
   * tool's type. If the dialog offers no selector or no such configuration exists, the dialog
   * keeps its default selection.
   */
  public void editConfigurations() {
    final EditConfigurationsDialog dialog = new EditConfigurationsDialog(myProject);
    // Selection waits until the content panel is first shown, because the selector is read from
    // the data context of the dialog's preferred focused component.
    UiNotifyConnector.doWhenFirstShown(
      dialog.getContentPanel(),
      () -> {
        final RunConfigurationSelector selector =
          RunConfigurationSelector.KEY.getData(DataManager.getInstance().getDataContext(dialog.getPreferredFocusedComponent()));
        if (selector != null) {
          RunConfiguration createdConfiguration = ContainerUtil.getFirstItem(
            RunManager.Companion.getInstance(myProject).getConfigurationsList(getConfigurationFactory().getType()));
          if (createdConfiguration != null) {
            selector.select(createdConfiguration);
          }
        }
      }
    );
    // The show callback is registered before this call, so it is in place for the first showing.
    dialog.show();
  }
}
