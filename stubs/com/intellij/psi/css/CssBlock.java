// Stand-in for the CSS plug-in's CssBlock: the braced body of a ruleset or an at-rule.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface CssBlock extends CssElement {
  /** The opening brace; null where the block has none. */
  @Nullable PsiElement getLBrace();
}
