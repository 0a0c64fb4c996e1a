// Stand-in for the host platform's ReferencesCodeVisionProvider: the usages lens; a click shows the usages, and no usages view
// exists here.
package com.intellij.codeInsight.hints.codeVision;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.MouseEvent;

public abstract class ReferencesCodeVisionProvider extends CodeVisionProviderBase {
  @Override
  public void handleClick(@NotNull Editor editor, @NotNull PsiElement element, @Nullable MouseEvent event) {
  }
}
