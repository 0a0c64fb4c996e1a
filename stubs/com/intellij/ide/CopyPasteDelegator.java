// Stand-in for the host platform's CopyPasteDelegator: the copy provider of a tree or list of files.
package com.intellij.ide;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class CopyPasteDelegator {
  private final Project myProject;
  private final JComponent myComponent;

  public CopyPasteDelegator(@NotNull Project project, @NotNull JComponent component) {
    myProject = project;
    myComponent = component;
  }

  /** The stand-in host has no clipboard actions; the component itself answers the copy. */
  public @NotNull Object getCopyProvider() {
    return myComponent;
  }
}
