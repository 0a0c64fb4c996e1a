// Stand-in for the Java plug-in's DirectClassInheritorsSearch: the classes in the base class's file whose extends or implements list names it.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Query;
import org.jetbrains.annotations.NotNull;

public final class DirectClassInheritorsSearch {
  private DirectClassInheritorsSearch() {
  }

  /**
   * This stub checks only the base class's own file and ignores scope and includeAnonymous, unlike
   * the Java plug-in, which searches the whole scope.
   */
  public static @NotNull Query<PsiClass> search(@NotNull PsiClass aClass, @NotNull SearchScope scope, boolean includeAnonymous) {
    return consumer -> {
      PsiFile file = aClass.getContainingFile();
      if (file == null) return true;
      for (PsiClass candidate : PsiTreeUtil.findChildrenOfType(file, PsiClass.class)) {
        if (inherits(candidate, aClass) && !consumer.process(candidate)) return false;
      }
      return true;
    };
  }

  private static boolean inherits(@NotNull PsiClass candidate, @NotNull PsiClass base) {
    for (PsiReferenceList list : new PsiReferenceList[]{candidate.getExtendsList(), candidate.getImplementsList()}) {
      if (list == null) continue;
      for (PsiJavaCodeReferenceElement reference : list.getReferenceElements()) {
        if (reference.isReferenceTo(base)) return true;
      }
    }
    return false;
  }
}
