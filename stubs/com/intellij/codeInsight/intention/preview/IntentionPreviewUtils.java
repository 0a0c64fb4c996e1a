// Stand-in for the host platform's IntentionPreviewUtils: intention previews work on a copy of a file; the stand-in makes none, so no element belongs to a preview.
package com.intellij.codeInsight.intention.preview;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public final class IntentionPreviewUtils {
  private IntentionPreviewUtils() {
  }

  public static boolean isPreviewElement(@Nullable PsiElement element) {
    return false;
  }
}
