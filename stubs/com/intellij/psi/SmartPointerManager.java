// Stand-in for the host platform's SmartPointerManager: makes SmartPsiElementPointers (plain ones that hold the element).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartPointerManager {
  private final Project myProject;

  public SmartPointerManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull SmartPointerManager getInstance(@NotNull Project project) {
    // Each call makes a new manager in this stub, unlike the host platform, which hands out one
    // manager per project as a project service.
    return new SmartPointerManager(project);
  }

  public static @NotNull <E extends PsiElement> SmartPsiElementPointer<E> createPointer(@NotNull E element) {
    return getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  public @NotNull <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element) {
    return createSmartPsiElementPointer(element, element.getContainingFile());
  }

  public @NotNull <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element, @Nullable PsiFile containingFile) {
    // A pointer here only follows the element's start offset through document edits; once the
    // element is invalid, getRange gives null, whereas the host platform still reports the range
    // it tracks in the document.
    com.intellij.openapi.editor.RangeMarker marker = startMarker(element, containingFile);
    com.intellij.lang.ASTNode tree = marker == null ? null : containingFile.getNode();
    return new SmartPsiElementPointer<>() {
      /** The element; once its file was parsed again (a new tree), the element of its class that now starts where it started. */
      @Override
      @SuppressWarnings("unchecked")
      public @Nullable E getElement() {
        if (!element.isValid()) return null;
        if (marker == null || !marker.isValid() || containingFile.getNode() == tree) return element;
        for (PsiElement e = containingFile.findElementAt(marker.getStartOffset());
             e != null && e.getTextRange() != null && e.getTextRange().getStartOffset() == marker.getStartOffset(); e = e.getParent()) {
          if (e.getClass() == element.getClass()) return (E)e;
        }
        return null;
      }

      @Override
      public @Nullable PsiFile getContainingFile() {
        return containingFile;
      }

      @Override
      public @NotNull Project getProject() {
        return myProject;
      }

      @Override
      public VirtualFile getVirtualFile() {
        return containingFile == null ? null : containingFile.getViewProvider().getVirtualFile();
      }

      @Override
      public @Nullable Segment getRange() {
        return element.isValid() ? element.getTextRange() : null;
      }

      @Override
      public @Nullable Segment getPsiRange() {
        return getRange();
      }

      @Override
      public boolean equals(Object o) {
        return o instanceof SmartPsiElementPointer && ((SmartPsiElementPointer<?>)o).getElement() == element;
      }

      @Override
      public int hashCode() {
        return element.hashCode();
      }
    };
  }

  /** Follows the element's start in its file's document while the document is edited (none for a file without one). */
  private @Nullable com.intellij.openapi.editor.RangeMarker startMarker(@NotNull PsiElement element, @Nullable PsiFile containingFile) {
    VirtualFile file = containingFile == null || element == containingFile ? null : containingFile.getViewProvider().getVirtualFile();
    com.intellij.openapi.editor.Document document = file == null ? null : PsiDocumentManager.getInstance(myProject).getCachedDocument(containingFile);
    if (document == null || element.getTextRange() == null) return null;
    int start = element.getTextRange().getStartOffset();
    return start <= document.getTextLength() ? document.createRangeMarker(start, start) : null;
  }

  /**
   * Does nothing in this stub; in the host platform the pointer stops following its element's
   * changes.
   */
  public void removePointer(@NotNull SmartPsiElementPointer<?> pointer) {
  }

  public boolean pointToTheSameElement(@NotNull SmartPsiElementPointer<?> pointer1, @NotNull SmartPsiElementPointer<?> pointer2) {
    return pointer1.getElement() == pointer2.getElement();
  }
}
