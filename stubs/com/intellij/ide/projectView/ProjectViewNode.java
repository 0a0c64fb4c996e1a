// Stand-in for the host platform's ProjectViewNode: a project-view node with children, a presentation and the files it holds.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Queryable;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class ProjectViewNode<Value> extends AbstractTreeNode<Value> {
  /**
   * The view settings are dropped in this stub, unlike the platform's ProjectViewNode, which keeps
   * them and returns them from getSettings.
   */
  protected ProjectViewNode(Project project, @NotNull Value value, ViewSettings viewSettings) {
    super(project, value);
  }

  public abstract @NotNull Collection<? extends AbstractTreeNode<?>> getChildren();

  protected abstract void update(@NotNull PresentationData presentation);

  public abstract boolean contains(@NotNull VirtualFile file);

  public final @NotNull PresentationData getPresentation() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    return presentation;
  }

  public @Nullable String toTestString(@Nullable Queryable.PrintInfo printInfo) {
    return getPresentation().getPresentableText();
  }

  public boolean canNavigate() {
    return false;
  }

  public boolean canNavigateToSource() {
    return false;
  }

  public void navigate(boolean requestFocus) {
  }
}
