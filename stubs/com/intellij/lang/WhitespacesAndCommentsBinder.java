// Stand-in for the host platform's WhitespacesAndCommentsBinder: decides how many white-space and comment tokens at a marker's edge it takes in.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface WhitespacesAndCommentsBinder {
  interface TokenTextGetter {
    @NotNull CharSequence get(int i);
  }

  /** @return the index (0..tokens.size()) of the edge among [tokens], the white space and comments beside the marker. */
  int getEdgePosition(List<? extends IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter);

  interface RecursiveBinder extends WhitespacesAndCommentsBinder {
  }
}
