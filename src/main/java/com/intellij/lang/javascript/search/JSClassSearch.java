package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.inspections.unusedsymbols.JSSymbolReferenceCache;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the classes and interfaces that extend or implement a class.
 */
public final class JSClassSearch {
  private JSClassSearch() {
  }

  /**
   * The classes naming the class in their extends or implements list; with checkDeep also those naming one of these, and so on.
   */
  public static @NotNull Query<JSClass> searchClassInheritors(@NotNull JSClass clazz, boolean checkDeep) {
    Set<JSClass> result = new LinkedHashSet<>();
    Deque<JSClass> toVisit = new ArrayDeque<>();
    toVisit.add(clazz);
    while (!toVisit.isEmpty()) {
      JSClass superClass = toVisit.poll();
      // the references to the class, in its file and those the host's search finds, that stand in an extends or implements list
      for (PsiElement reference : JSSymbolReferenceCache.getReferenceSearcher(superClass).findReferences(Integer.MAX_VALUE, null)) {
        JSReferenceList list = PsiTreeUtil.getParentOfType(reference, JSReferenceList.class);
        JSClass subClass = list != null ? PsiTreeUtil.getParentOfType(list, JSClass.class) : null;
        if (subClass != null && subClass != clazz && result.add(subClass) && checkDeep) toVisit.add(subClass);
      }
    }
    return new CollectionQuery<>(result);
  }
}
