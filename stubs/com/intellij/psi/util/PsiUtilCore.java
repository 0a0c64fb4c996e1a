// Stand-in for the host platform's PsiUtilCore: PSI helpers.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  public static VirtualFile getVirtualFile(PsiElement element) {
    if (element == null) return null;
    if (element instanceof com.intellij.psi.PsiFileSystemItem) return ((com.intellij.psi.PsiFileSystemItem)element).getVirtualFile();
    // Unlike the host platform, which gives null for invalid elements and falls back to a copy's
    // original file, this stub returns the containing file's virtual file as is.
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }
  public static com.intellij.psi.PsiFileSystemItem findFileSystemItem(com.intellij.openapi.project.Project project, VirtualFile file) {
    if (project == null || file == null) return null;
    com.intellij.psi.PsiManager manager = com.intellij.psi.PsiManager.getInstance(project);
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }

  public static com.intellij.psi.tree.IElementType getElementType(PsiElement element) {
    if (element == null) return null;
    com.intellij.lang.ASTNode node = element.getNode();
    return node == null ? null : node.getElementType();
  }

  /**
   * The leaf at the offset, or the file itself when there is none.
   */
  public static PsiElement getElementAtOffset(PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    return element == null ? file : element;
  }

  /** The language of the element (of its file for a file). */
  public static com.intellij.lang.Language findLanguageFromElement(PsiElement element) {
    return element.getLanguage();
  }

  public static boolean hasErrorElementChild(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.psi.PsiErrorElement) return true;
    }
    return false;
  }
}
