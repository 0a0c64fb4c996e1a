// Stand-in for the host platform's formatting Block: a range of a file with its child blocks, wrap and spacing; no formatter runs here.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface Block {
  @NotNull TextRange getTextRange();

  @NotNull List<Block> getSubBlocks();

  @Nullable Wrap getWrap();

  @Nullable Indent getIndent();

  @Nullable Alignment getAlignment();

  @NotNull ChildAttributes getChildAttributes(int newChildIndex);

  boolean isIncomplete();

  @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2);

  boolean isLeaf();
}
