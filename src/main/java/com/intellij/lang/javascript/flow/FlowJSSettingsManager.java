package com.intellij.lang.javascript.flow;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the project's Flow settings (flow.xml).
 */
@Service(Service.Level.PROJECT)
@State(name = "FlowJSSettings", storages = @Storage("flow.xml"))
public final class FlowJSSettingsManager implements PersistentStateComponent<FlowJSSettings> {
  private @NotNull FlowJSSettings mySettings = new FlowJSSettings();

  public static @NotNull FlowJSSettingsManager getInstance(@NotNull Project project) {
    return project.getService(FlowJSSettingsManager.class);
  }

  /**
   * The flow executable for the file's server: the one set for the project, else the flow of the
   * flow-bin package installed in the node_modules nearest to the file (or to the project's folder).
   */
  public static @Nullable FlowJSSettings.FlowJSExecutable getFlowExecutable(@Nullable VirtualFile file, @NotNull Project project) {
    FlowJSSettings.FlowJSExecutable executable = getInstance(project).getRawSettings().getFlowExecutable();
    for (VirtualFile dir = file != null ? file : ProjectUtil.guessProjectDir(project); executable == null && dir != null; dir = dir.getParent()) {
      VirtualFile flow = dir.findFileByRelativePath("node_modules/.bin/flow");
      if (flow != null) executable = new FlowJSSettings.FlowJSExecutable(flow.getPath());
    }
    return executable;
  }

  public static boolean isAutoSaveEnabled(@NotNull Project project) {
    return getInstance(project).getRawSettings().isAutoSave();
  }

  public @NotNull FlowJSSettings getRawSettings() {
    return mySettings;
  }

  @Override
  public @NotNull FlowJSSettings getState() {
    return mySettings;
  }

  @Override
  public void loadState(@NotNull FlowJSSettings state) {
    mySettings = state;
  }
}
