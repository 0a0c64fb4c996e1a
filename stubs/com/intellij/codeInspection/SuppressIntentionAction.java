// Stand-in for the host platform's SuppressIntentionAction: an intention that suppresses an inspection at the element at the caret.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;

public abstract class SuppressIntentionAction extends PsiElementBaseIntentionAction {
  public static final SuppressIntentionAction[] EMPTY_ARRAY = new SuppressIntentionAction[0];
}
