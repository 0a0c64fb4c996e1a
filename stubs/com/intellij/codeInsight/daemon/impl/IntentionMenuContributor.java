// Stand-in for the host platform's IntentionMenuContributor: the extension (com.intellij.intentionMenuContributor) that adds
// actions to the intentions menu at an offset.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface IntentionMenuContributor {
  void collectActions(@NotNull Editor hostEditor, @NotNull PsiFile hostFile, @NotNull ShowIntentionsPass.IntentionsInfo intentions,
                      int passIdToShowIntentionsFor, int offset);
}
