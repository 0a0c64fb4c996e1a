/*
 * Supplies the diagram framework with how to find, list and label diff-diagram elements.
 * findInDataContext builds a UmlDiffElement from the action's data context: a file revision, the
 * selected file, the project, and the VCS that owns the file's folder. The other methods only read
 * from that element or from its NodeElementHolder items. A node's items are its changes, its title
 * and name come from its node name, and items supply their own colored name and type text.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffUmlElementManager extends AbstractDiagramElementManager<UmlDiffElement> {

  @Override
  public @Nullable UmlDiffElement findInDataContext(final @NotNull DataContext context) {
    final VcsFileRevision revision = VcsDataKeys.VCS_FILE_REVISION.getData(context);
    final VirtualFile orig = CommonDataKeys.VIRTUAL_FILE.getData(context);
    final Project project = CommonDataKeys.PROJECT.getData(context);

    // All three values must be present, so an action without a revision, file or project yields no
    // element and no diff node.
    if (revision == null || project == null || orig == null) return null;
    // The VCS is looked up by the file's folder, so a file with no parent, such as a root, also
    // yields null.
    final VirtualFile parent = orig.getParent();
    if (parent == null) return null;
    final AbstractVcs vcs = ProjectLevelVcsManager.getInstance(project).getVcsFor(parent);
    // A folder that no configured VCS covers gives null here, and no element is made.
    if (vcs == null) return null;
    return new UmlDiffElement(vcs, revision, orig);
  }

  @Override
  public boolean isAcceptableAsNode(final Object element) {
    return element instanceof UmlDiffElement;
  }

  @Override
  public Object @NotNull [] getNodeItems(final UmlDiffElement umlDiffElement) {
    return umlDiffElement.getChanges();
  }

  @Override
  public String getElementTitle(final UmlDiffElement element) {
    return element.getNodeName();
  }

  @Override
  public @Nullable SimpleColoredText getItemName(final @Nullable Object element, final @NotNull DiagramState presentation) {
    // A top-level node is drawn in bold, colored by its node status. An item takes its already
    // colored name from its holder, and any other object gets no name.
    if (element instanceof UmlDiffElement) {
      return new SimpleColoredText(((UmlDiffElement)element).getNodeName(), new SimpleTextAttributes(SimpleTextAttributes.STYLE_BOLD, ((UmlDiffElement)element).getNodeStatus().getColor()));
    }
    if (element instanceof UmlDiffElement.NodeElementHolder) {
      return ((UmlDiffElement.NodeElementHolder)element).getName();
    }

    return null;
  }

  @Override
  public @Nullable SimpleColoredText getItemType(final @Nullable Object element) {
    if (element instanceof UmlDiffElement.NodeElementHolder) {
      return ((UmlDiffElement.NodeElementHolder)element).getType();
    }
    return null;
  }

  @Nullable
  @Override
  public @Nls String getNodeTooltip(UmlDiffElement umlElement) {
    // Returns null for every element, so no node tooltip is provided.
    return null;
  }
}
