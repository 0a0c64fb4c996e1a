// Stand-in for the host platform's FoldingDescriptor: a range of a file to fold, with its placeholder text.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FoldingDescriptor {
  private final ASTNode myNode;
  private final TextRange myRange;
  private final @Nullable String myPlaceholderText;

  public FoldingDescriptor(@NotNull ASTNode node, @NotNull TextRange range, @Nullable String placeholderText) {
    myNode = node;
    myRange = range;
    myPlaceholderText = placeholderText;
  }

  public @NotNull ASTNode getElement() {
    return myNode;
  }

  public @NotNull TextRange getRange() {
    return myRange;
  }

  public @Nullable String getPlaceholderText() {
    return myPlaceholderText;
  }

  /** The group the region folds and unfolds with; none here. */
  public @Nullable com.intellij.openapi.editor.FoldingGroup getGroup() {
    return null;
  }

  public boolean isNonExpandable() {
    return false;
  }
}
