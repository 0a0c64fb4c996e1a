// Stand-in for the host platform's HtmlFileImpl: the PSI file of an HTML document.
package com.intellij.psi.impl.source.html;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;

public abstract class HtmlFileImpl extends PsiFileImpl {
  protected HtmlFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider);
  }
}
