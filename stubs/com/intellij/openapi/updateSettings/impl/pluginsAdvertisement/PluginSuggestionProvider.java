// Stand-in for the host platform's PluginSuggestionProvider: offers an editor banner suggesting a plug-in for a file.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

public interface PluginSuggestionProvider {
  @Nullable Function<? super @NotNull FileEditor, ? extends @Nullable EditorNotificationPanel> getSuggestion(@NotNull Project project,
                                                                                                           @NotNull VirtualFile file);
}
