// Stand-in for the host platform's CustomParsingType: a token type whose text is parsed into a subtree by the type itself.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CustomParsingType extends IElementType {
  public CustomParsingType(@NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public abstract @NotNull ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table);
}
