/*
 * Builds the nodes and edges of a diff diagram from one VCS change list, all inside the
 * constructor. Each change is parsed into before and after PSI files. Changes with a
 * DiagramChangesProvider get a tracker whose named elements become nodes keyed by
 * language-qualified names. Other changes become one file node keyed by path. A second pass turns
 * tracker relationships into edges and adds unchanged nodes for targets it can find by FQN.
 * Afterwards the model does not grow: addElement adds nothing and the modification count stays 0.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiNamedElement;
import com.intellij.vcsUtil.VcsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffUmlDataModel extends DiagramDataModel<UmlDiffElement> {
  private final Map<String, UmlDiffNode> myNodes = new HashMap<>();
  private final ArrayList<UmlDiffEdge> myEdges = new ArrayList<>();
  /**
   * Holds provider classes, not instances, so containsChangeProvider matches any provider of the
   * same class.
   */
  private final Set<Class<? extends DiagramChangesProvider>> myChangeProviders = new HashSet<>();

  /**
   * Empty placeholder file attached as ORIGINAL_FILE user data to every revision file parsed here.
   */
  private PsiFile myStub;

  public DiffUmlDataModel(Project project, UmlDiffElement diffElement, LocalChangeList localChangeList) {
    super(project, DiffUmlProvider.INSTANCE);
    myStub = PsiFileFactory.getInstance(project).createFileFromText("stub.txt", "");
    VcsFileRevision revision = diffElement == null ? null : diffElement.getRevision();
    // With a diff element, the changes come from its VCS for its initial file at its revision, and
    // localChangeList is ignored; without one, the local list is used.
    ChangeList source = diffElement == null ? localChangeList :
                        (ChangeList)diffElement.getVcs().loadRevisions(diffElement.getInitialVirtualFile(), diffElement.getRevision()
                          .getRevisionNumber());
    // No change list leaves the model with no nodes and no edges.
    if (source == null) return;

    final Collection<Change> changes = removeUnnecessary(source.getChanges());
    final List<ChangeTracker> trackers = new ArrayList<>();
    for (Change change : changes) {
      final DiagramChangesProvider changesProvider = UmlDiffElement.acceptChange(change);
      PsiFile before = createPsiFile(project, change.getBeforeRevision());
      PsiFile after = createPsiFile(project, change.getAfterRevision());
      // A change where neither revision yields content produces no node.
      if (before == null && after == null) continue;
      final VirtualFile vf = change.getVirtualFile();
      // The VCS comes from the diff element when there is one, otherwise it is looked up for the
      // changed file; it is null when the change has no virtual file.
      AbstractVcs vcs = diffElement != null ? diffElement.getVcs() : vf == null ? null : VcsUtil.getVcsFor(project, vf);

      if (changesProvider != null) {
        final ChangeTracker tracker = changesProvider.createTracker(project, before, after);
        // A null tracker skips the change, and its provider class is not recorded.
        if (tracker == null) continue;
        trackers.add(tracker);
        myChangeProviders.add(changesProvider.getClass());

        final Map<PsiNamedElement, FileStatus> nodeElements = tracker.getNodeElements();
        for (PsiNamedElement element : nodeElements.keySet()) {
          final UmlDiffNode node = new UmlDiffNode(
            new UmlDiffElement(vcs, revision, element, tracker, nodeElements.get(element)));
          myNodes.put(createQualifiedName(tracker, element, vf), node);
        }
      }
      else {
        final UmlDiffElement umlDiffElement =
          new UmlDiffElement(vcs, diffElement == null ? null : revision, after == null ? before : after, null, change.getFileStatus());
        // Untracked changes without a virtual file get no node.
        if (vf != null) {
          myNodes.put("unknown://" + vf.getPath(), new UmlDiffNodeWithoutTracker(umlDiffElement, before, after));
        }
      }
    }

    // Runs only after every change has added its nodes, so a relationship can link nodes that came
    // from different changes.
    for (ChangeTracker tracker : trackers) {
      for (ChangeTracker.RelationshipInfo info : tracker.getRelationships()) {
        UmlDiffNode from = myNodes.get(createQualifiedName(tracker, info.fromFQN));
        UmlDiffNode to = myNodes.get(createQualifiedName(tracker, info.toFQN));
        // Only a missing target is created on demand; a missing source still drops the edge below.
        if (to == null) {
          final PsiNamedElement psiElement = tracker.findElementByFQN(project, info.toFQN);
          if (psiElement != null) {
            to = new UmlDiffNode(new UmlDiffElement(null, null, psiElement, null, FileStatus.NOT_CHANGED));
            // Storing the new node lets later relationships to the same FQN reuse it instead of
            // creating a duplicate.
            myNodes.put(createQualifiedName(tracker, info.toFQN), to);
          }
        }

        if (from != null && to != null) {
          myEdges.add(new UmlDiffEdge(from, to, info));
        }
      }
    }
  }

  public boolean containsChangeProvider(@NotNull DiagramChangesProvider changesProvider) {
    return myChangeProviders.contains(changesProvider.getClass());
  }

  private static String createQualifiedName(ChangeTracker tracker, PsiNamedElement element, VirtualFile virtualFile) {
    return createQualifiedName(tracker, tracker.getQualifiedName(element, virtualFile));
  }

  private static String createQualifiedName(ChangeTracker tracker, String qualifiedName) {
    // The prefix is the language id of the tracker's file, so equal names from trackers of
    // different languages do not collide.
    return tracker.getNotNullFile().getLanguage().getID() + "://" + qualifiedName;
  }

  //moved class:  com/pkg/A1 -> com/pkg/A2, ...
  //removed class:  com/pkg/A1
  //we should see com/pkg/A1 -> com/pkg/A2, not nodes A1 and A2.
  private static Collection<Change> removeUnnecessary(Collection<Change> changes) {
    // Deletions and moves are indexed by their path before the change; changes with no before
    // revision are ignored.
    final Map<String, Change> removed = new HashMap<>();
    final Map<String, Change> moved = new HashMap<>();
    for (Change change : changes) {
      if (change.getType() == Change.Type.DELETED) {
        ContentRevision contentRevision = change.getBeforeRevision();
        if (contentRevision != null) {
          removed.put(contentRevision.getFile().getPath(), change);
        }
      }
      else if (change.getType() == Change.Type.MOVED) {
        ContentRevision contentRevision = change.getBeforeRevision();
        if (contentRevision != null) {
          moved.put(contentRevision.getFile().getPath(), change);
        }

      }
    }

    for (String s : moved.keySet()) {
      Change deleteChange = removed.get(s);
      if (deleteChange != null) {
        // Removes from the caller's collection itself, which is also what gets returned.
        changes.remove(deleteChange);
      }
    }

    return changes;
  }

  @Nullable
  private PsiFile createPsiFile(Project project, @Nullable ContentRevision contentRevision) {
    if (contentRevision != null) {
      final FilePath path = contentRevision.getFile();
      String content = null;
      try {
        content = contentRevision.getContent();
      }
      catch (VcsException ignore) {
      }
      if (content != null) {
        final PsiFile file = PsiFileFactory.getInstance(project).createFileFromText(path.getName(), path.getFileType(), content);
        // Each parsed file points back to the shared placeholder as its original file.
        file.putUserData(PsiFileFactory.ORIGINAL_FILE, myStub);
        return file;
      }
    }
    return null;
  }

  @Override
  public @NotNull Collection<DiagramNode<UmlDiffElement>> getNodes() {
    final Collection<UmlDiffNode> nodeCollection = myNodes.values();
    //noinspection unchecked
    return (Collection)new ArrayList<>(nodeCollection);
  }

  @Override
  public @NotNull Collection<DiagramEdge<UmlDiffElement>> getEdges() {
    return new ArrayList<>(myEdges);
  }

  @Override
  public @NotNull String getNodeName(@NotNull DiagramNode<UmlDiffElement> n) {
    return n.getIdentifyingElement().getNodeName();
  }

  @Override
  public void dispose() {
  }

  @Override
  public DiagramNode<UmlDiffElement> addElement(@Nullable UmlDiffElement element) {
    // Adding elements has no effect: it returns null and leaves the nodes unchanged.
    return null;
  }

  @Override
  public void refreshDataModel() {
    super.refreshDataModel();
  }

  @Override
  public @NotNull ModificationTracker getModificationTracker() {
    // A constant count that never reports a modification.
    return () -> 0;
  }
}
