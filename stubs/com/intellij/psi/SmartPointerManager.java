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
    return new SmartPointerManager(project);
  }

  public static @NotNull <E extends PsiElement> SmartPsiElementPointer<E> createPointer(@NotNull E element) {
    return getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  public @NotNull <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element) {
    return createSmartPsiElementPointer(element, element.getContainingFile());
  }

  public @NotNull <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element, @Nullable PsiFile containingFile) {
    return new SmartPsiElementPointer<>() {
      @Override
      public @Nullable E getElement() {
        return element.isValid() ? element : null;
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

  public void removePointer(@NotNull SmartPsiElementPointer<?> pointer) {
  }

  public boolean pointToTheSameElement(@NotNull SmartPsiElementPointer<?> pointer1, @NotNull SmartPsiElementPointer<?> pointer2) {
    return pointer1.getElement() == pointer2.getElement();
  }
}
