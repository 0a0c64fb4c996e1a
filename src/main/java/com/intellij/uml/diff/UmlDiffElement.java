/*
 * Holds one element of a diff diagram: either the starting file of a revision, or a changed named
 * element. A changed element comes with the tracker that knows its member changes and with its own
 * change status. getChanges turns the tracker's member changes into NodeElementHolder items. Each
 * item renders a member's name in its status colour and its status id in grey. acceptChange picks
 * the registered changes provider for a change's file.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of a diff diagram: the file revision a diagram starts from, or one changed element (a class, a file)
 * with how it changed.
 */
public final class UmlDiffElement {
  private final @Nullable AbstractVcs myVcs;
  private final @Nullable VcsFileRevision myRevision;
  private final @Nullable VirtualFile myInitialVirtualFile;
  private final @Nullable PsiNamedElement myElement;
  private final @Nullable ChangeTracker myTracker;
  private final @NotNull FileStatus myNodeStatus;

  /**
   * This is the starting-file form: it has no element or tracker, and its status is NOT_CHANGED.
   */
  public UmlDiffElement(@Nullable AbstractVcs vcs, @Nullable VcsFileRevision revision, @Nullable VirtualFile initialVirtualFile) {
    myVcs = vcs;
    myRevision = revision;
    myInitialVirtualFile = initialVirtualFile;
    myElement = null;
    myTracker = null;
    myNodeStatus = FileStatus.NOT_CHANGED;
  }

  public UmlDiffElement(@Nullable AbstractVcs vcs,
                        @Nullable VcsFileRevision revision,
                        @Nullable PsiNamedElement element,
                        @Nullable ChangeTracker tracker,
                        @Nullable FileStatus nodeStatus) {
    myVcs = vcs;
    myRevision = revision;
    myInitialVirtualFile = null;
    myElement = element;
    myTracker = tracker;
    // A null status falls back to NOT_CHANGED, so getNodeStatus never returns null.
    myNodeStatus = nodeStatus == null ? FileStatus.NOT_CHANGED : nodeStatus;
  }

  /**
   * The first registered changes provider that understands the changed file, or null.
   */
  public static @Nullable DiagramChangesProvider acceptChange(@NotNull Change change) {
    // The after revision is preferred. A deleted file has only a before revision, so its old path
    // is matched, and a change with neither revision gives null.
    ContentRevision revision = change.getAfterRevision() != null ? change.getAfterRevision() : change.getBeforeRevision();
    if (revision == null) return null;
    FilePath path = revision.getFile();
    // Providers are asked in extension-list order, and the first whose accept takes the file type
    // and name wins. Later matching providers are not consulted.
    for (DiagramChangesProvider provider : DiagramChangesProvider.EP.getExtensionList()) {
      if (provider.accept(path.getFileType(), path.getName())) return provider;
    }
    return null;
  }

  public @Nullable AbstractVcs getVcs() {
    return myVcs;
  }

  public @Nullable VcsFileRevision getRevision() {
    return myRevision;
  }

  public @Nullable VirtualFile getInitialVirtualFile() {
    return myInitialVirtualFile;
  }

  public @Nullable PsiNamedElement getElement() {
    return myElement;
  }

  public @Nullable ChangeTracker getTracker() {
    return myTracker;
  }

  public @NotNull FileStatus getNodeStatus() {
    return myNodeStatus;
  }

  public @NotNull String getNodeName() {
    // The element's name comes first, then the starting file's name. With neither, or with a null
    // name, the result is an empty string.
    String name = myElement != null ? myElement.getName() : myInitialVirtualFile != null ? myInitialVirtualFile.getName() : null;
    return name == null ? "" : name;
  }

  /**
   * The changed members of this element, as the node's items.
   */
  public Object @NotNull [] getChanges() {
    // Without a tracker or an element there is nothing to ask, so the node has no items.
    if (myTracker == null || myElement == null) return new Object[0];
    Map<PsiNamedElement, FileStatus> changes = myTracker.getElementChanges(myElement);
    // Makes one holder per changed member, in the order the tracker's map iterates its entries.
    return changes.entrySet().stream().map(entry -> new NodeElementHolder(entry.getKey(), entry.getValue())).toArray();
  }

  /**
   * One changed member of a node, named in the colour of its change.
   */
  public static final class NodeElementHolder {
    private final @NotNull PsiNamedElement myElement;
    private final @NotNull FileStatus myStatus;

    public NodeElementHolder(@NotNull PsiNamedElement element, @NotNull FileStatus status) {
      myElement = element;
      myStatus = status;
    }

    public @NotNull PsiNamedElement getElement() {
      return myElement;
    }

    public @NotNull SimpleColoredText getName() {
      String name = myElement.getName();
      // A member without a name shows as empty text.
      return new SimpleColoredText(name == null ? "" : name, new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, myStatus.getColor()));
    }

    public @NotNull SimpleColoredText getType() {
      // The status id in lower case, drawn grey beside the coloured name.
      return new SimpleColoredText(myStatus.getId().toLowerCase(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
  }
}
