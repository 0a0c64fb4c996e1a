// Stand-in for the host platform's LighterLazyParseableNode: a lazily parsed node of a light syntax tree, with its text and file.
package com.intellij.lang;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LighterLazyParseableNode extends LighterASTNode {
  @Nullable PsiFile getContainingFile();

  @NotNull CharSequence getText();
}
