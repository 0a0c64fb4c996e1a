package com.intellij.lang.javascript.psi;

import com.intellij.psi.IntentionFilterOwner;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * A JavaScript expression or type edited outside any file (a table cell, a watch), whose names
 * resolve at its context element.
 */
public interface JSExpressionCodeFragment extends PsiCodeFragment, IntentionFilterOwner, JSFile {
  /** Makes the element's name resolve in the fragment, which can hold no import statement of its own. */
  void importElement(@NotNull PsiElement element);
}
