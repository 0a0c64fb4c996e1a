// Stand-in for the host platform's PsiDirectoryNode: the project-view node of a folder, its folders and files below it.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiDirectoryNode extends ProjectViewNode<PsiDirectory> {
  private final ViewSettings mySettings;

  public PsiDirectoryNode(Project project, @NotNull PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
    mySettings = viewSettings;
  }

  /** The children, each with this node as its parent, as the tree takes them. */
  @Override
  public final @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    Collection<AbstractTreeNode<?>> children = getChildrenImpl();
    for (AbstractTreeNode<?> child : children) child.setParent(this);
    return children;
  }

  /**
   * Lists each subfolder and then each file, with no filtering or grouping by the view settings;
   * the platform's PsiDirectoryNode builds its children through ProjectViewDirectoryHelper.
   */
  protected Collection<AbstractTreeNode<?>> getChildrenImpl() {
    List<AbstractTreeNode<?>> children = new ArrayList<>();
    for (PsiDirectory directory : getValue().getSubdirectories()) children.add(new PsiDirectoryNode(myProject, directory, mySettings));
    for (PsiFile file : getValue().getFiles()) children.add(new PsiFileNode(myProject, file, mySettings));
    return children;
  }

  @Override
  protected final void update(@NotNull PresentationData presentation) {
    updateImpl(presentation);
  }

  protected void updateImpl(@NotNull PresentationData data) {
    data.setPresentableText(getValue().getName());
    setupIcon(data, getValue());
  }

  protected void setupIcon(@NotNull PresentationData data, @NotNull PsiDirectory psiDirectory) {
    data.setIcon(AllIcons.Nodes.Folder);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    return VfsUtilCore.isAncestor(getValue().getVirtualFile(), file, false);
  }
}
