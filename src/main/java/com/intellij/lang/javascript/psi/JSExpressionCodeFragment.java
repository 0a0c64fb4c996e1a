package com.intellij.lang.javascript.psi;

import com.intellij.psi.IntentionFilterOwner;
import com.intellij.psi.PsiCodeFragment;

/**
 * A JavaScript expression or type edited outside any file (a table cell, a watch), whose names
 * resolve at its context element.
 */
public interface JSExpressionCodeFragment extends PsiCodeFragment, IntentionFilterOwner, JSFile {
}
