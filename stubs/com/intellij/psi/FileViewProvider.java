// Stand-in for the host platform's FileViewProvider: a file's text and the PSI built from it (see SingleRootFileViewProvider).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public interface FileViewProvider extends UserDataHolder {
  @NotNull PsiManager getManager();

  @NotNull CharSequence getContents();

  @NotNull VirtualFile getVirtualFile();

  @NotNull Language getBaseLanguage();

  @NotNull Set<Language> getLanguages();

  @Nullable PsiFile getPsi(@NotNull Language target);

  @NotNull List<PsiFile> getAllFiles();

  boolean isEventSystemEnabled();

  boolean isPhysical();

  long getModificationStamp();

  @Nullable PsiElement findElementAt(int offset);

  @Nullable PsiElement findElementAt(int offset, @NotNull Language language);

  /** The leaf at the offset in the tree of the first language of the given class. */
  default @Nullable PsiElement findElementAt(int offset, @NotNull Class<? extends Language> lang) {
    for (Language language : getLanguages()) {
      if (lang.isInstance(language)) return findElementAt(offset, language);
    }
    return null;
  }

  @NotNull FileType getFileType();

  @NotNull FileViewProvider createCopy(@NotNull VirtualFile copy);

  default @Nullable com.intellij.openapi.editor.Document getDocument() {
    return com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(getVirtualFile());
  }
}
