package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * A part of a doc tag (its value or name path), which may run over several comment lines.
 */
public interface JSDocTagPart extends PsiElement {
  /** The text of the part with the leading asterisks of its continuation lines left out. */
  @NotNull String getTextWithoutLeadingAsterisks();
}
