// Stand-in for the host platform's IntentionActionFilter: an extension that may hide an intention in a file.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IntentionActionFilter {
  boolean accept(@NotNull IntentionAction intentionAction, @Nullable PsiFile file);
}
