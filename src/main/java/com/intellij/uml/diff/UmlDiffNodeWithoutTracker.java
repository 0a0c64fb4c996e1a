package com.intellij.uml.diff;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node for a changed file that no changes provider understands; it keeps both versions of the file for the diff.
 */
final class UmlDiffNodeWithoutTracker extends UmlDiffNode {
  private final @Nullable PsiFile myBefore;
  private final @Nullable PsiFile myAfter;

  UmlDiffNodeWithoutTracker(@NotNull UmlDiffElement element, @Nullable PsiFile before, @Nullable PsiFile after) {
    super(element);
    myBefore = before;
    myAfter = after;
  }

  public @Nullable PsiFile getBefore() {
    return myBefore;
  }

  public @Nullable PsiFile getAfter() {
    return myAfter;
  }
}
