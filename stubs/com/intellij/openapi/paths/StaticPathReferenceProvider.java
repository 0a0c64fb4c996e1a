// Stand-in for the host platform's StaticPathReferenceProvider: file references for a path written in an element's text.
package com.intellij.openapi.paths;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

public class StaticPathReferenceProvider {
  private final FileType @Nullable [] mySuitableFileTypes;
  private boolean myEndingSlashNotAllowed = true;
  private boolean myRelativePathsAllowed;

  public StaticPathReferenceProvider(FileType @Nullable [] suitableFileTypes) {
    mySuitableFileTypes = suitableFileTypes;
  }

  public void setEndingSlashNotAllowed(boolean endingSlashNotAllowed) {
    myEndingSlashNotAllowed = endingSlashNotAllowed;
  }

  public void setRelativePathsAllowed(boolean relativePathsAllowed) {
    myRelativePathsAllowed = relativePathsAllowed;
  }

  /** Adds one reference a path segment of the text (which starts at the offset in the element); false when it adds none. */
  public boolean createReferences(@NotNull PsiElement psiElement, int offset, String text, @NotNull List<? super PsiReference> references,
                                  boolean soft) {
    if (!myRelativePathsAllowed && !text.startsWith("/")) return false;
    FileReferenceSet set = new FileReferenceSet(text, psiElement, offset, null, true, myEndingSlashNotAllowed, mySuitableFileTypes);
    Collections.addAll(references, set.getAllReferences());
    return true;
  }
}
