// Stand-in for the host platform's MemberInplaceRenamer: marks the name and its references in the editor's file and writes the new name over them.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class MemberInplaceRenamer {
  protected final PsiNameIdentifierOwner myElementToRename;
  protected final PsiElement mySubstituted;
  protected final Editor myEditor;
  private final List<TextRange> myRanges = new ArrayList<>();

  public MemberInplaceRenamer(@NotNull PsiNameIdentifierOwner elementToRename, PsiElement substituted, @NotNull Editor editor) {
    myElementToRename = elementToRename;
    mySubstituted = substituted != null ? substituted : elementToRename;
    myEditor = editor;
  }

  protected boolean acceptReference(PsiReference reference) {
    return true;
  }

  /** Marks the name's range and the ranges of the accepted references in its file; false when the element shows no name. */
  public boolean performInplaceRename() {
    PsiElement identifier = myElementToRename.getNameIdentifier();
    if (identifier == null) return false;
    PsiFile file = identifier.getContainingFile();
    myRanges.add(getRangeToRename(identifier).shiftRight(identifier.getTextRange().getStartOffset()));
    for (PsiReference reference : ReferencesSearch.search(mySubstituted, new LocalSearchScope(file)).findAll()) {
      if (reference.getElement().getContainingFile() == file && acceptReference(reference)) {
        myRanges.add(getRangeToRename(reference).shiftRight(reference.getElement().getTextRange().getStartOffset()));
      }
    }
    return true;
  }

  protected @NotNull TextRange getRangeToRename(@NotNull PsiElement element) {
    return new TextRange(0, element.getTextLength());
  }

  protected @NotNull TextRange getRangeToRename(@NotNull PsiReference reference) {
    return reference.getRangeInElement();
  }
}
