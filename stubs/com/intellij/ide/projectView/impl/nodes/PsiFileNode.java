// Stand-in for the host platform's PsiFileNode: the project-view node of a file.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public class PsiFileNode extends ProjectViewNode<PsiFile> {
  public PsiFileNode(Project project, @NotNull PsiFile value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  @Override
  public @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    // Always empty in this stub, while the platform's PsiFileNode lists the contents of an archive
    // file as its children.
    return List.of();
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(getValue().getName());
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    return file.equals(getValue().getVirtualFile());
  }
}
