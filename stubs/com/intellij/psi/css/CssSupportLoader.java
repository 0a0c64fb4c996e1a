// Stand-in for the CSS plug-in's CssSupportLoader: which files hold CSS embedded in another language.
package com.intellij.psi.css;

import com.intellij.lang.html.HtmlCompatibleFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public final class CssSupportLoader {
  private CssSupportLoader() {
  }

  /** Markup files (HTML and its kin) take style sheets in style tags and attributes. */
  public static boolean isInFileThatSupportsEmbeddedCss(@Nullable PsiElement element) {
    if (element == null) return false;
    return element instanceof HtmlCompatibleFile || element.getContainingFile() instanceof HtmlCompatibleFile;
  }
}
