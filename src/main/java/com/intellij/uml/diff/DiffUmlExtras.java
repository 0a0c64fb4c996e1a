/*
 * Adds navigation and a diff viewer to nodes of the diff diagram, registered as an
 * application-level service. getData returns a single selected node's element for navigation
 * requests when that element is Navigatable, and leaves every other request to the base class. The
 * shared edit handler finds the before and after PSI files of a node. It takes them from the
 * element's ChangeTracker, or from a UmlDiffNodeWithoutTracker when there is no tracker, and opens
 * their text in the built-in two-sided diff.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.EditNodeHandler;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManagerEx;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
public final class DiffUmlExtras extends DiagramExtras<UmlDiffElement> {

  @Override
  public Object getData(final @NotNull String dataId,
                        final @NotNull List<DiagramNode<UmlDiffElement>> umlNodes,
                        final @NotNull DiagramBuilder builder) {
    // Only a selection of exactly one node is answered here. Empty or multiple selections fall
    // through to the base class.
    if (umlNodes.size() == 1) {
      final DiagramNode<UmlDiffElement> node = umlNodes.get(0);
      final UmlDiffElement diff = node.getIdentifyingElement();
      if (CommonDataKeys.NAVIGATABLE.is(dataId)) {
        final PsiNamedElement navigatable = diff.getElement();
        // If the element is null or not Navigatable, control drops to the super call below.
        if (navigatable instanceof Navigatable) {
          return navigatable;
        }
      }
    }
    return super.getData(dataId, umlNodes, builder);
  }

  /**
   * The handler keeps no fields and reads everything from the node it is given, so one static
   * instance serves all nodes.
   */
  private static final EditNodeHandler<UmlDiffElement> DIFF_EDIT_HANDLER = new EditNodeHandler<UmlDiffElement>() {
    @Override
    public void doEdit(DiagramNode<UmlDiffElement> node, DiagramPresentationModel model) {
      final ChangeTracker tracker = node.getIdentifyingElement().getTracker();
      FileType fileType = null;
      PsiFile before = null;
      PsiFile after = null;
      String name = null;
      // A tracker takes precedence, and its non-null file gives the file type and the title. A
      // node that has neither a tracker nor the tracker-less node type leaves every value null, so
      // nothing opens.
      if (tracker != null) {
        fileType = tracker.getNotNullFile().getFileType();
        before = tracker.getBefore();
        after = tracker.getAfter();
        name = tracker.getNotNullFile().getName();
      } else if (node instanceof UmlDiffNodeWithoutTracker) {
        after = ((UmlDiffNodeWithoutTracker)node).getAfter();
        before = ((UmlDiffNodeWithoutTracker)node).getBefore();
        // The after side is preferred for both type and name. If only before exists, that side
        // supplies them, so a node with just one side still gets a title.
        if (after != null) {
          fileType = after.getFileType();
        } else if (before != null){
          fileType = before.getFileType();
        }
        if (after != null) {
          name = after.getName();
        } else if (before != null){
          name = before.getName();
        }
      }
      // The diff opens only with a title and at least one side. That also guarantees that before
      // is non-null on the next line whenever after is null.
      if (name != null && (after != null || before != null)) {
        final Project project = after == null ? before.getProject() : after.getProject();
        final DiffContentFactory diffContentFactory = DiffContentFactory.getInstance();
        // A missing side becomes empty content, so a file present on only one side is shown
        // against an empty pane. The final false is passed unchanged to both create calls.
        final DiffContent contentLeft = before == null ? diffContentFactory.createEmpty() : diffContentFactory.create(project, before.getText(), fileType, false);
        final DiffContent contentRight = after == null ? diffContentFactory.createEmpty() : diffContentFactory.create(project, after.getText(), fileType,false);
        // Null is passed for both side titles.
        final DiffRequest diffRequest = new SimpleDiffRequest(name, contentLeft, contentRight, null, null);

        DiffManagerEx.getInstance().showDiffBuiltin(project, diffRequest);
      }
    }
  };

  @Override
  public EditNodeHandler<UmlDiffElement> getEditNodeHandler() {
    return DIFF_EDIT_HANDLER;
  }
}
