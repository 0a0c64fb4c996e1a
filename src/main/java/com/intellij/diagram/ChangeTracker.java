package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares the two versions of one changed file for a diff diagram: which elements of the file are nodes, how each
 * changed, and which relationships between them were added. Created by a {@link DiagramChangesProvider}.
 */
public abstract class ChangeTracker {
  public static final DiagramRelationshipInfo INNER = new DiagramRelationshipInfoAdapter("INNER");
  public static final DiagramRelationshipInfo EXTENDS_ADDED = new DiagramRelationshipInfoAdapter("EXTENDS_ADDED");
  public static final DiagramRelationshipInfo IMPLEMENTS_ADDED =
    new DiagramRelationshipInfoAdapter("IMPLEMENTS_ADDED", DiagramLineType.DASHED, null, null, null);

  private final @NotNull Project myProject;
  private final @Nullable PsiFile myBefore;
  private final @Nullable PsiFile myAfter;

  protected ChangeTracker(@NotNull Project project, @Nullable PsiFile before, @Nullable PsiFile after) {
    myProject = project;
    myBefore = before;
    myAfter = after;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @Nullable PsiFile getBefore() {
    return myBefore;
  }

  public @Nullable PsiFile getAfter() {
    return myAfter;
  }

  /**
   * The file after the change, or before it for a deleted file.
   */
  public @NotNull PsiFile getNotNullFile() {
    return Objects.requireNonNull(myAfter != null ? myAfter : myBefore);
  }

  /**
   * @return the elements shown as nodes, each with how it changed.
   */
  public abstract @NotNull Map<PsiNamedElement, FileStatus> getNodeElements();

  /**
   * @return the members of a node element that changed, each with how it changed; shown as the node's items.
   */
  public @NotNull Map<PsiNamedElement, FileStatus> getElementChanges(@NotNull PsiNamedElement nodeElement) {
    return Collections.emptyMap();
  }

  public @NotNull List<RelationshipInfo> getRelationships() {
    return Collections.emptyList();
  }

  public abstract @NotNull String getQualifiedName(@NotNull PsiNamedElement element, @Nullable VirtualFile file);

  /**
   * Finds an element outside the changes, as the other end of a relationship.
   */
  public @Nullable PsiNamedElement findElementByFQN(@NotNull Project project, @NotNull String fqn) {
    return null;
  }

  /**
   * A relationship between two elements named by their qualified names.
   */
  public static final class RelationshipInfo {
    public final @NotNull String fromFQN;
    public final @NotNull String toFQN;
    public final @NotNull DiagramRelationshipInfo relationship;

    public RelationshipInfo(@NotNull String fromFQN, @NotNull String toFQN, @NotNull DiagramRelationshipInfo relationship) {
      this.fromFQN = fromFQN;
      this.toFQN = toFQN;
      this.relationship = relationship;
    }
  }
}
