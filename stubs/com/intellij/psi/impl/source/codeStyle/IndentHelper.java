// Stand-in for the host platform's IndentHelper: the indent, in columns, of the line an element starts on.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class IndentHelper {
  private static final IndentHelper ourInstance = new IndentHelperImpl();

  public static IndentHelper getInstance() {
    return ourInstance;
  }

  public abstract int getIndent(@NotNull PsiFile file, @NotNull ASTNode element);
}
