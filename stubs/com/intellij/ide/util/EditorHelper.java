// Stand-in for the host platform's EditorHelper: opens an element's file in an editor.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class EditorHelper {
  private EditorHelper() {
  }

  public static void openInEditor(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    if (virtualFile != null) FileEditorManager.getInstance(element.getProject()).openFile(virtualFile, true);
  }
}
