package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.library.download.JSDownloadManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.xml.XmlAttributeValue;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * References from a library URL in HTML (a script src or a link href) to the copy of the library downloaded into the external
 * libraries folder.
 */
public final class JSLibReferenceResolver {
  private JSLibReferenceResolver() {
  }

  /**
   * A soft reference over the value's text; it resolves to the downloaded file of the URL's development version, else of the URL
   * itself, and to nothing while the library is not downloaded.
   */
  public static @NotNull PsiReference createReference(@NotNull XmlAttributeValue value) {
    int start = value.getValueTextRange().getStartOffset() - value.getTextRange().getStartOffset();
    return new PsiReferenceBase<>(value, new com.intellij.openapi.util.TextRange(start, start + value.getValue().length()), true) {
      @Override
      public @Nullable PsiElement resolve() {
        VirtualFile file = findDownloadedFile(getValue());
        return file != null ? PsiManager.getInstance(getElement().getProject()).findFile(file) : null;
      }
    };
  }

  /** The file that the download of the library at the location saved, in the external libraries folder; null where there is none. */
  public static @Nullable VirtualFile findDownloadedFile(@NotNull String location) {
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    for (boolean adjustLocation : new boolean[]{true, false}) {
      File file = new File(JSDownloadManager.getDefaultTargetDirPath(), JSLibraryUtil.makeUniqueFileName(location, adjustLocation));
      VirtualFile virtualFile = file.isFile() ? fileSystem.findFileByIoFile(file) : null;
      if (virtualFile != null) return virtualFile;
    }
    return null;
  }
}
