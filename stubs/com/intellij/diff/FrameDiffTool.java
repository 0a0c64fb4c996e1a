// Stand-in for the host platform's FrameDiffTool: a diff tool that shows a request in a viewer component.
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;

public interface FrameDiffTool extends DiffTool {
  @NotNull DiffViewer createComponent(@NotNull DiffContext context, @NotNull DiffRequest request);

  interface DiffViewer extends Disposable {
    @NotNull JComponent getComponent();

    @Nullable JComponent getPreferredFocusedComponent();

    /** Builds the viewer's content and returns its toolbar actions. */
    @NotNull ToolbarComponents init();
  }

  class ToolbarComponents {
    public @Nullable List<AnAction> toolbarActions;
  }
}
