// Stand-in for the host platform's EditorNotificationProvider: supplies the panel shown above the editors of a file.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.function.Function;

public interface EditorNotificationProvider {
  /**
   * Null when the file gets no panel; otherwise a factory making the panel for each editor of the file.
   */
  @Nullable Function<? super @NotNull FileEditor, ? extends @Nullable JComponent> collectNotificationData(@NotNull Project project,
                                                                                                         @NotNull VirtualFile file);
}
