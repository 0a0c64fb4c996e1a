// Stand-in for the host platform's LineIndentProvider extension interface (com.intellij.psi.codeStyle.lineIndent).
package com.intellij.psi.codeStyle.lineIndent;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public interface LineIndentProvider {
  boolean isSuitableForLanguage(@NotNull Language language);
}
