// Stand-in for the host platform's SyntheticLibraryElementNode: the External Libraries node of a synthetic library.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SyntheticLibraryElementNode extends ProjectViewNode<SyntheticLibrary> {
  private final ItemPresentation myItemPresentation;
  private final ViewSettings mySettings;

  public SyntheticLibraryElementNode(@NotNull Project project, @NotNull SyntheticLibrary library, @NotNull ItemPresentation itemPresentation,
                                     @Nullable ViewSettings settings) {
    super(project, library, settings);
    myItemPresentation = itemPresentation;
    mySettings = settings;
  }

  /** A node for each source root of the library. */
  @Override
  public @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    List<AbstractTreeNode<?>> children = new ArrayList<>();
    PsiManager psiManager = PsiManager.getInstance(myProject);
    // Only source roots become children here, and excluded roots are not dropped, unlike the
    // platform's node, which lists the library's other roots as well and skips the excluded ones.
    for (VirtualFile root : getValue().getSourceRoots()) {
      PsiDirectory directory = root.isDirectory() ? psiManager.findDirectory(root) : null;
      PsiFile file = root.isDirectory() ? null : psiManager.findFile(root);
      AbstractTreeNode<?> child = directory != null ? new PsiDirectoryNode(myProject, directory, mySettings)
                                  : file != null ? new PsiFileNode(myProject, file, mySettings) : null;
      if (child == null) continue;
      child.setParent(this);
      children.add(child);
    }
    return children;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(myItemPresentation.getPresentableText());
    presentation.setLocationString(myItemPresentation.getLocationString());
    presentation.setIcon(myItemPresentation.getIcon(false));
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    for (VirtualFile root : getValue().getSourceRoots()) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }
}
